/*
 * Handles a purchase button for one product, branching on mode. Mode 0 shows a confirmation dialog
 * with the bank price and calls onPurchaseApBank when the user confirms. Any other mode looks up
 * cached Google Play product details by SKU and builds billing flow params with the first
 * subscription offer token. It attaches a hashed user id when one exists and launches the Play
 * purchase flow. Problems are reported through the view model's messages or the billing onError
 * callback.
 */
package app.billing

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.session.store.SessionStore
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import java.security.MessageDigest
import java.util.Locale
import md.familyapp.parent.data.model.BillingProduct
import md.familyapp.parent.ui.subscription.SubscriptionActivity

class PurchaseClickListener(
    private val mode: Int,          // 0 = ApBank, other = Google Play
    private val activity: SubscriptionActivity,
    private val product: BillingProduct,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val price = product.priceApb
                val priceText = when {
                    price == null -> "—"
                    // Whole prices print without decimals and others with two, always with a dot:
                    // 150.0 gives "150" and 149.5 gives "149.50". A null price shows a dash.
                    price % 1.0 == 0.0 -> price.toLong().toString()
                    else -> String.format(Locale.US, "%.2f", price)
                }
                AlertDialog.Builder(activity)
                    .setTitle(product.title)
                    .setMessage(
                        "Оплата картой «Клевер» через Агропромбанк.\n\n" +
                        "Сумма: " + priceText + " руб.\n\n" +
                        "Откроется защищённая страница банка. После оплаты вернитесь в приложение."
                    )
                    .setPositiveButton("Оплатить") { _, _ -> activity.onPurchaseApBank(product) }
                    .setNegativeButton("Отмена", null)
                    .show()
            }

            else -> {
                val viewModel = activity.viewModel
                val skuId = product.googleSku
                // A product with no googleSku, or one whose details are absent from
                // productDetails, is treated as unavailable and no flow starts.
                val sku = if (skuId != null) viewModel.productDetails[skuId] else null
                if (sku == null) {
                    viewModel.messages.value = "Товар недоступен в Google Play"
                } else {
                    val billing = viewModel.billing
                    val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(sku)
                    // Only the first subscription offer is used. For a product with no
                    // subscription offers, no offer token is set.
                    val offer = sku.subscriptionOfferDetails?.firstOrNull()
                    offer?.offerToken?.let { builder.setOfferToken(it) }
                    val flowBuilder = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(listOf(builder.build()))
                    // Hex-encoded SHA-256 of the salted account id
                    val accountId = (billing.authPrefs.readValue(SessionStore.userIdKey))
                        ?.takeIf { !it.isBlank() }
                        ?.let { id ->
                            val digest = MessageDigest.getInstance("SHA-256")
                            // The digest is 32 bytes, so the result is 64 lowercase hex
                            // characters, and the same id always yields the same value.
                            digest.digest("semya:$id".toByteArray(Charsets.UTF_8))
                                .joinToString("") { "%02x".format(it) }
                        }
                    // If the user id is missing or blank, no account id is attached, but the flow
                    // still launches.
                    if (accountId != null) {
                        flowBuilder.setObfuscatedAccountId(accountId)
                    }
                    val params = flowBuilder.build()
                    // launchBillingFlow only opens the flow. The purchase outcome itself reaches
                    // the client's purchases-updated listener, not this code.
                    val result = billing.client.launchBillingFlow(activity, params)
                    // Any code other than OK goes to onError when it is set
                    // and is dropped otherwise.
                    if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                        billing.onError?.invoke("Не удалось открыть оплату (код " + result.responseCode + ")")
                    }
                }
            }
        }
    }
}
