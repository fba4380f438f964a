/*
 * Verifies one purchase through the repository, then consumes it in the store only when it is
 * valid and not a subscription.
 */
package billing

import app.billing.consume.ConsumeListener
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase

internal suspend fun verifyAndConsume(
    productId: String,
    repository: suspend (String, String, Boolean) -> Boolean,
    purchase: Purchase,
    billingManager: BillingManager,
) {
    // Проверяем покупку; разовые товары (не подписки) после успешной проверки потребляем в Google.
    val subscription: Boolean = productId.contains("monthly")
    val purchaseToken = purchase.purchaseToken
    val valid = repository(productId, purchaseToken, subscription)
    if (valid && !subscription) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        val consumeListener = ConsumeListener(9)
        // Not awaited; the consume outcome is left to ConsumeListener.
        billingManager.client.consumeAsync(consumeParams, consumeListener)
    }
}
