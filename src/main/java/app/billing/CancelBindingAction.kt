/*
 * Asks for the binding to be cancelled, ignoring any failure, then reloads the card data either
 * way.
 */
package app.billing

import md.familyapp.parent.ui.subscription.CardAutopayActivity

class CancelBindingAction(private val activity: CardAutopayActivity) {
    suspend fun run() {
        try {
            activity.api.bindCancel()
        } catch (_: Exception) {
        }
        activity.loadCard()
    }
}
