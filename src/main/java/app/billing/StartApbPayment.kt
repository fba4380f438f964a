/*
 * Asks the backend to create a bank payment for the product's code and publishes the response in
 * payment. On failure payment keeps its old value and a message is posted instead.
 */
package app.billing

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import md.familyapp.parent.data.model.ApbStartRequest
import md.familyapp.parent.data.model.BillingProduct

fun BillingViewModel.startApbPayment(product: BillingProduct) {
    viewModelScope.launch {
        _loading.value = true
        try {
            _payment.value = api.startApbPayment(ApbStartRequest(product.code))
        } catch (e: Exception) {
            _messages.value = "Не удалось создать счёт"
        }
        _loading.value = false
    }
}
