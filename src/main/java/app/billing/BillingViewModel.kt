/*
 * Holds the billing screen state as LiveData pairs, where each mutable holder is written here or
 * by this package's extension functions and is exposed through a read-only view. On construction
 * it installs two callbacks on BillingManager: onError forwards text to messages, and repository
 * checks a Google Play purchase token with the backend. repository maps the sku to a product code
 * through the current products list, so it can only succeed after products are loaded. A verified
 * purchase triggers refreshBillingStatus. onCleared detaches both callbacks so the manager stops
 * calling into a cleared instance.
 */
package app.billing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import billing.BillingManager
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.launch
import md.familyapp.parent.data.api.ApiService
import md.familyapp.parent.data.model.BillingProduct
import md.familyapp.parent.data.model.GoogleVerifyRequest

// Combines the backend ApiService and BillingManager. After Google Play confirms a purchase,
// the purchase token is sent to the backend for verification.
class BillingViewModel(val api: ApiService, val billing: BillingManager) : ViewModel() {

    /**
     * These holders are internal rather than private so that the extension functions in the other
     * files of this module can write them.
     */
    internal val _billingStatus = MutableLiveData<Any?>()
    val billingStatus: LiveData<Any?> = _billingStatus
    /**
     * Products start as an empty list, so until loadProducts fills it, repository finds no
     * matching sku and returns false without calling the backend.
     */
    internal val _products = MutableLiveData<List<BillingProduct>?>(emptyList())
    val products: LiveData<List<BillingProduct>?> = _products
    internal val _paymentProviders = MutableLiveData<List<String>?>(emptyList())
    val paymentProviders: LiveData<List<String>?> = _paymentProviders
    internal val _prices = MutableLiveData<Map<String, String>?>(emptyMap())
    val prices: LiveData<Map<String, String>?> = _prices
    internal val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading
    internal val _messages = MutableLiveData<String?>()
    val messages: MutableLiveData<String?> = _messages
    internal val _payment = MutableLiveData<Any?>()
    val payment: LiveData<Any?> = _payment
    /**
     * Filled by loadProducts and keyed by sku. Products whose details came back null have no entry
     * here.
     */
    var productDetails: Map<String, ProductDetails> = emptyMap()

    init {
        // postValue can be called from any thread, unlike setting value directly.
        billing.onError = { text -> _messages.postValue(text) }
        // Returns true only when the backend answers ok or already_applied. An unknown sku, a
        // pending or other status, or any exception gives false. The third argument is ignored.
        billing.repository = { sku, token, _ ->
            val code = _products.value?.firstOrNull { it.googleSku == sku }?.code
            if (code == null) false else try {
                val resp = api.verifyGooglePurchase(GoogleVerifyRequest(code, token))
                // already_applied is handled the same as ok, so a token the backend has already
                // processed still counts as success.
                if (resp.status == "ok" || resp.status == "already_applied") {
                    _messages.postValue("Оплата прошла, всё активировано")
                    refreshBillingStatus()
                    true
                } else {
                    // Only pending posts a message; any other non-success status returns false
                    // silently.
                    if (resp.status == "pending") _messages.postValue("Оплата ожидает подтверждения")
                    false
                }
            } catch (e: Exception) {
                _messages.postValue("Оплата прошла, но сервер недоступен. Откройте экран позже.")
                false
            }
        }
    }

    fun refreshBillingStatus() {
        viewModelScope.launch {
            // Failures are swallowed, so billingStatus keeps its previous value.
            try { _billingStatus.value = api.getBillingStatus() } catch (e: Exception) {}
        }
    }

    override fun onCleared() {
        billing.onError = null
        billing.repository = null
    }
}
