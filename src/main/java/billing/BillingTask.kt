package billing

import android.util.Log
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.QueryProductDetailsResult
import kotlinx.coroutines.CompletableDeferred

/**
 * Product-details listener: target is the deferred to complete and argument is the product
 * type. taskType is not read.
 */
class BillingTask(
    val taskType: Int,
    val target: Any,
    val argument: Any,
) : ProductDetailsResponseListener {
    /**
     * Response code 0 is BillingResponseCode.OK. Any other code is logged with the product type
     * from argument and completes the deferred with an empty list, so the awaiting caller always
     * resumes and simply gets no products.
     */
    override fun onProductDetailsResponse(result: BillingResult, queryResult: QueryProductDetailsResult) {
        var func: CompletableDeferred<List<ProductDetails>> = target as CompletableDeferred<List<ProductDetails>>
        var responseCode: Int = result.responseCode
        var productDetails: List<ProductDetails>
        if (responseCode == 0) {
            productDetails = queryResult.productDetailsList
            func.complete(productDetails)
            return
        } else {
            responseCode = result.responseCode
            var debugMessage: String = result.debugMessage
            val typeStr: String = argument as String
            val TAG: String = "BillingManager"
            Log.w(TAG, "queryProductDetails($typeStr): $responseCode $debugMessage")
            func.complete(emptyList())
            return
        }
    }
}
