/*
 * Sends an autopay on or off request for one product from the card screen. It shows any non-empty
 * server message or the error text as a toast, then clears the loading state and reloads the card.
 */
package app.billing

import app.util.errorMessage
import kotlinx.coroutines.CoroutineScope
import md.familyapp.parent.store.AutopayBody
import md.familyapp.parent.store.AutopayItem
import md.familyapp.parent.ui.subscription.CardAutopayActivity

class AutopayCoroutine(
    private val activity: CardAutopayActivity,
    private val item: AutopayItem,
    private val enable: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.setLoading(true)
        try {
            val api = activity.api
            val body = AutopayBody(item.productCode, enable)
            val result = api.autopay(body)
            // An empty message produces no toast, but the card is still reloaded below.
            if (result.message.length > 0) {
                activity.showToast(result.message)
            }
        } catch (e: Exception) {
            activity.showToast(errorMessage(e))
        }
        activity.setLoading(false)
        activity.loadCard()
    }
}
