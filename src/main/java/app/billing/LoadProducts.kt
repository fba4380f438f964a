/*
 * Loads the "direct" product catalog and its providers. When "google" is among the providers, it
 * also fetches Play product details to build a price map per sku and then lets the billing manager
 * retry pending purchases. loading brackets the work, and billing status is refreshed afterwards
 * whether or not the load succeeded.
 */
package app.billing

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Загрузка каталога с бэкенда и цен из Google Play. */
fun BillingViewModel.loadProducts() {
    viewModelScope.launch {
        _loading.value = true
        try {
            val catalog = api.getBillingProducts("direct")
            _products.value = catalog.products
            _paymentProviders.value = catalog.providers
            if (catalog.providers.contains("google")) {
                // Only products whose googleType is subs or inapp and that have a non-null sku are
                // queried; the rest get no price.
                val subIds = catalog.products.filter { it.googleType == "subs" }.mapNotNull { it.googleSku }
                val inappIds = catalog.products.filter { it.googleType == "inapp" }.mapNotNull { it.googleSku }
                productDetails = billing.loadProductDetails(ArrayList(subIds), ArrayList(inappIds)).mapNotNull { (id, pd) -> pd?.let { id to it } }.toMap()
                // The price is the first phase of the first subscription offer, otherwise the
                // one-time price, otherwise an empty string.
                _prices.value = productDetails.mapValues { (_, pd) ->
                    pd.subscriptionOfferDetails?.firstOrNull()
                        ?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
                        ?: pd.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
                }
                // Runs only after _products is set, since repository matches skus against it.
                billing.retryPending()
            }
        } catch (e: Exception) {
            _messages.value = "Не удалось загрузить каталог"
        }
        // This is reached after both success and failure, because every exception is caught above.
        _loading.value = false
        refreshBillingStatus()
    }
}
