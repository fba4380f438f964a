/*
 * Starts binding a card by sending the bank code, last four digits and phone, then fetches and
 * renders the card state so the SMS code can be entered. A failure shows a toast.
 */
package app.billing

import app.util.errorMessage
import kotlinx.coroutines.CoroutineScope
import md.familyapp.parent.store.BindStartBody
import md.familyapp.parent.store.CardBank
import md.familyapp.parent.ui.subscription.CardAutopayActivity

class CardBindCoroutine(
    private val activity: CardAutopayActivity,
    private val bank: CardBank,
    private val last4: String,
    private val phone: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.setLoading(true)
        try {
            val api = activity.api
            val body = BindStartBody(bank.code, last4, phone)
            api.bindStart(body)
            // State is fetched again right after bindStart so that renderState reflects the new
            // binding. Focus then moves to smsCode.
            activity.cardState = activity.api.state()
            activity.renderState()
            activity.binding.smsCode.requestFocus()
        } catch (e: Exception) {
            activity.showToast(errorMessage(e))
        }
        // This runs after success and after a caught exception alike, so the loading indicator is
        // always cleared. Unlike the autopay and pay actions, no loadCard call follows.
        activity.setLoading(false)
    }
}
