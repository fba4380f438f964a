/*
 * Bridges the callback-based product-details query into a coroutine: fetchProductDetails awaits
 * the deferred this listener completes.
 */
package billing

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.QueryProductDetailsResult
import kotlinx.coroutines.CompletableDeferred

/**
 * Product-details listener: target is the deferred to complete and argument is the product
 * type. kind is not read.
 */
class BillingTask(
    val kind: Int,
    val target: Any,
    val argument: Any,
) : ProductDetailsResponseListener {
    /**
     * Completes the deferred in both branches. The awaiting caller resumes with the store's list,
     * or with an empty list after a warning that logs the product type, response code and debug
     * message.
     */
    override fun onProductDetailsResponse(result: BillingResult, queryResult: QueryProductDetailsResult) {
        // target must be a CompletableDeferred of ProductDetails lists; any other object makes
        // this cast throw.
        var deferred: CompletableDeferred<List<ProductDetails>> = target as CompletableDeferred<List<ProductDetails>>
        var responseCode: Int = result.responseCode
        var productDetails: List<ProductDetails>
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            productDetails = queryResult.productDetailsList
            deferred.complete(productDetails)
            return
        } else {
            responseCode = result.responseCode
            var debugMessage: String = result.debugMessage
            // argument is read as the product type string, and only for the log line.
            val productType: String = argument as String
            val TAG: String = "BillingManager"
            Log.w(TAG, "queryProductDetails($productType): $responseCode $debugMessage")
            deferred.complete(emptyList())
            return
        }
    }
}
