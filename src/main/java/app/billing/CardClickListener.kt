/*
 * Routes clicks on the card-autopay screen by a numeric kind fixed at construction: closing,
 * starting a card binding, confirming it with an SMS code, cancelling it, showing or hiding the
 * bind form, or asking before unbinding. Requests run in the activity's lifecycle scope, so they
 * are tied to the activity's lifetime.
 */
package app.billing

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.handlers.DialogButtonListener
import md.familyapp.parent.ui.subscription.CardAutopayActivity

class CardClickListener(private val activity: CardAutopayActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.finish()
            1 -> {
                // Without loaded card state there is no bank list, so the click does nothing.
                val state = activity.cardState ?: return
                val binding = activity.binding
                val code = binding.cardCodeInput.text?.toString()?.trim() ?: ""
                val phone = binding.phoneInput.text?.toString()?.trim() ?: ""
                when {
                    // The card code must be exactly four characters after trimming, while the
                    // phone is passed on unchecked and may be empty.
                    code.length != 4 ->
                        activity.showToast("Нужны последние 4 цифры номера карты")

                    !binding.consentCheckbox.isChecked ->
                        activity.showToast("Отметьте согласие на списания")

                    else -> {
                        // An out-of-range spinner position, such as -1 when nothing is selected,
                        // gives null and silently skips binding.
                        state.banks.getOrNull(binding.bankSpinner.selectedItemPosition)?.let { bank ->
                            activity.lifecycleScope.launch {
                                CardBindCoroutine(activity, bank, code, phone)(this)
                            }
                        }
                    }
                }
            }

            2 -> {
                val binding = activity.binding
                val code = binding.smsCode.text?.toString()?.trim() ?: ""
                if (code.isEmpty()) {
                    activity.showToast("Введите код из СМС банка")
                } else {
                    activity.lifecycleScope.launch {
                        ConfirmBindingAction(activity, code).run()
                    }
                }
            }

            3 -> {
                activity.lifecycleScope.launch {
                    CancelBindingAction(activity).run()
                }
            }

            // Kinds 4 and 5 only toggle the form flag and re-render, with no request.
            4 -> {
                activity.bindFormShown = true
                activity.renderState()
            }

            5 -> {
                activity.bindFormShown = false
                activity.renderState()
            }

            else -> {
                // Any other kind asks for confirmation: the positive button hands off to
                // DialogButtonListener with kind 3, and cancel just dismisses.
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Отвязать карту?")
                builder.setMessage("Автопродление выключится, оплаченное продолжит работать до конца срока.")
                builder.setPositiveButton("Отвязать", DialogButtonListener(activity, 3))
                builder.setNegativeButton("Отмена", null)
                builder.show()
            }
        }
    }
}
