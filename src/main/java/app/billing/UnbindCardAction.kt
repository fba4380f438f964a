/*
 * Unbinds the card and toasts either success or the error message, then clears the loading
 * indicator and reloads card data whichever way the request went.
 */
package app.billing

import app.util.errorMessage
import md.familyapp.parent.ui.subscription.CardAutopayActivity

class UnbindCardAction(private val activity: CardAutopayActivity) {
    suspend fun run() {
        activity.setLoading(true)
        try {
            activity.api.unbind()
            activity.showToast("Карта отвязана")
        } catch (e: Exception) {
            activity.showToast(e.errorMessage())
        }
        activity.setLoading(false)
        activity.loadCard()
    }
}
