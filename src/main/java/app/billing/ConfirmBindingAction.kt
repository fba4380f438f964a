/*
 * Confirms a pending card binding with the SMS code, clears the form and toasts the returned card
 * number on success, then refreshes card state and re-renders whatever the outcome.
 */
package app.billing

import app.util.errorMessage
import md.familyapp.parent.store.BindConfirmBody
import md.familyapp.parent.ui.subscription.CardAutopayActivity

class ConfirmBindingAction(private val activity: CardAutopayActivity, private val cardCode: String) {
    suspend fun run() {
        activity.setLoading(true)
        try {
            val response = activity.api.bindConfirm(
                BindConfirmBody(cardCode)
            )
            val binding = activity.binding
            binding.smsCode.setText("")
            binding.cardCodeInput.setText("")
            binding.consentCheckbox.isChecked = false
            activity.bindFormShown = false
            // A response without a card puts an empty string in the toast text.
            val card = response.card?.pan ?: ""
            activity.showToast("Карта $card привязана. Включите автопродление нужной подписки.")
        } catch (e: Exception) {
            activity.showToast(e.errorMessage())
        }
        // The refresh is kept separate, so a failed confirm still shows fresh server state;
        // refresh errors are ignored and the previous render stays.
        try {
            activity.cardState = activity.api.state()
            activity.renderState()
        } catch (_: Exception) {
        }
        activity.setLoading(false)
    }
}
