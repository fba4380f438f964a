/*
 * Checks once with the backend whether a bank payment with this id has been received. Only the
 * status "paid" counts as received and refreshes billing status; anything else only posts a
 * message.
 */
package app.billing

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Проверяет ApbPayment. При “paid” показываем сообщение и обновляем статус.
 */
fun BillingViewModel.checkApbPayment(paymentId: String) {
    viewModelScope.launch {
        try {
            val p = api.checkApbPayment(paymentId)
            if (p.status == "paid") {
                _messages.value = "Оплата получена"
                refreshBillingStatus()
            } else {
                _messages.value = "Оплата пока не подтверждена банком"
            }
        } catch (e: Exception) {
            // On any exception the billing status is left untouched.
            _messages.value = "Не удалось проверить оплату"
        }
    }
}
