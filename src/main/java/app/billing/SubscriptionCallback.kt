/*
 * Turns view-model updates into subscription screen UI. Mode picks whether the value drives the
 * progress indicator, a one-shot toast, the features and sound status texts, the product list, or
 * the opening of the bank payment screen. Message and payment values are reset to null after use,
 * so each one acts once.
 */
package app.billing

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import java.util.HashMap
import java.util.Locale
import md.familyapp.parent.data.model.ApbStartResponse
import md.familyapp.parent.data.model.BillingProduct
import md.familyapp.parent.data.model.BillingStatusResponse
import md.familyapp.parent.ui.subscription.ApbPaymentActivity
import md.familyapp.parent.ui.subscription.SubscriptionActivity

/**
 * A single observer type dispatched by mode. value is cast to the type that mode expects, so a
 * mismatched pairing throws ClassCastException.
 */
class SubscriptionCallback(
    private val mode: Int,          // 0=loading, 1=message, 2=status, 3=products,
                                    // 4/5=refresh products, other=APB payment start
    private val activity: SubscriptionActivity,
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                // This cast is non-null, so a null value here throws.
                val loading = value as Boolean
                val binding = activity.binding
                binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
            }

            1 -> {
                val message = value as String?
                if (message != null && message.length != 0) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                    // Resetting messages to null consumes the value, so the toast does not repeat
                    // when it is observed again. The null that follows is skipped by the check
                    // above.
                    activity.viewModel.messages.value = null
                }
            }

            2 -> {
                val response = value as BillingStatusResponse?
                if (response != null) {
                    val binding = activity.binding
                    // If active with featuresUntil, the text shows the formatted date. If active
                    // without it, no date is shown. If inactive, the unpaid text is shown.
                    val featuresText = if (response.featuresActive && response.featuresUntil != null)
                        "✅ Функции активны до " + SubscriptionActivity.formatDate(response.featuresUntil)
                    else if (response.featuresActive)
                        "✅ Функции активны"
                    else
                        "Функции не оплачены"
                    (binding.featuresStatus as TextView).text = featuresText
                    // When sound is not unlimited, minutesRemaining goes through toInt, which
                    // drops any fraction, so 12.9 would show as 12.
                    val soundText = if (response.soundUnlimited && response.soundUntil != null)
                        "♾ Безлимит звука до " + SubscriptionActivity.formatDate(response.soundUntil)
                    else if (response.soundUnlimited)
                        "♾ Безлимит звука"
                    else
                        "🎙 Звук вокруг: " + response.minutesRemaining.toInt() + " мин"
                    (binding.soundStatus as TextView).text = soundText
                }
            }

            3 -> {
                // The element type is not checked at runtime, so a list holding another type fails
                // only when renderProducts reads an item.
                activity.renderProducts(value as List<BillingProduct>)
            }

            // Modes 4 and 5 ignore value and re-render the current products, falling back to an empty
            // list.
            4 -> {
                activity.renderProducts(activity.viewModel.products.value ?: emptyList())
            }

            5 -> {
                activity.renderProducts(activity.viewModel.products.value ?: emptyList())
            }

            else -> {
                val response = value as ApbStartResponse?
                if (response != null) {
                    // _payment is cleared first so that a re-delivered value does not open the
                    // payment screen twice.
                    activity.viewModel._payment.value = null
                    val intent = Intent(activity, ApbPaymentActivity::class.java)
                    intent.putExtra("url", response.paymentUrl)
                    intent.putExtra("invoice_id", response.invoiceId)
                    // The map is copied into a HashMap because putExtra needs a Serializable type
                    // for it.
                    intent.putExtra("fields", HashMap(response.fields))
                    val amount = response.amount
                    // This follows the same rule as the purchase dialog: 250.0 gives "250" and
                    // 99.9 gives "99.90", followed by a space and the currency.
                    val amountText = if (amount % 1.0 == 0.0) amount.toLong().toString()
                    else String.format(Locale.US, "%.2f", amount)
                    intent.putExtra("title", amountText + " " + response.currency)
                    // Launching through apbLauncher routes the payment screen's result back to the
                    // activity's registered result callback.
                    activity.apbLauncher.launch(intent, null)
                }
            }
        }
    }
}
