/*
 * Pays for one card product by its code and shows the server message, even when empty, or the
 * error text as a toast. It then clears loading and reloads the card so the new state shows.
 */
package app.billing

import app.util.errorMessage
import kotlinx.coroutines.CoroutineScope
import md.familyapp.parent.store.CardProduct
import md.familyapp.parent.store.PayBody
import md.familyapp.parent.ui.subscription.CardAutopayActivity

class CardPayCoroutine(
    private val activity: CardAutopayActivity,
    private val product: CardProduct,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.setLoading(true)
        try {
            val api = activity.api
            val body = PayBody(product.code)
            val result = api.pay(body)
            activity.showToast(result.message)
        } catch (e: Exception) {
            activity.showToast(errorMessage(e))
        }
        activity.setLoading(false)
        // The reload runs whether or not pay succeeded.
        activity.loadCard()
    }
}
