/*
 * Receives purchase results from the billing client and passes every purchase from a successful
 * result to BillingManager.handlePurchase. It is installed both as the client's update listener
 * and as the listener for each restore query, so both paths share the same verification.
 */
package billing

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener

class PurchaseListener(val manager: BillingManager) :
    PurchasesUpdatedListener,
    PurchasesResponseListener {
    /**
     * With OK and a null list, nothing happens. A user cancellation only sends a message, and
     * already-owned starts a restore so the owned purchase is verified again. Any other code is
     * logged and reported with its number.
     */
    override fun onPurchasesUpdated(result: BillingResult, list: MutableList<Purchase>?) {
        val responseCode: Int = result.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (list != null) {
                val iterator: Iterator<Purchase> = list.iterator()
                while (iterator.hasNext()) {
                    val purchase: Purchase = iterator.next()
                    manager.handlePurchase(purchase)
                }
            }
        } else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            if (responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                val debugMessage: String = result.debugMessage
                val TAG: String = "BillingManager"
                Log.w(TAG, "Ошибка покупки: $responseCode $debugMessage")
                val callback: ((String) -> Unit)? = manager.onError
                if (callback != null) {
                    callback.invoke("Не удалось оформить покупку (код $responseCode)")
                }
            } else {
                // This restore is skipped without notice when the client is not ready.
                manager.restorePurchases()
            }
        } else {
            val callback: ((String) -> Unit)? = manager.onError
            if (callback != null) {
                callback.invoke("Покупка отменена")
            }
        }
    }

    /**
     * Failed restore queries are dropped without logging or calling onError.
     */
    override fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            val iterator = purchases.iterator()
            while (iterator.hasNext()) {
                val purchase = iterator.next()
                manager.handlePurchase(purchase)
            }
        }
    }
}
