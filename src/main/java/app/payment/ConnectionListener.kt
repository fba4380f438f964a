package app.payment

import billing.BillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CompletableDeferred

/** Marks the manager connected when setup answers OK and completes the deferred with that. */
class ConnectionListener(
    private val kind: Int,
    private val manager: BillingManager,
    private val result: CompletableDeferred<Boolean>,
) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        manager.connected = billingResult.responseCode == BillingClient.BillingResponseCode.OK
        result.complete(manager.connected)
    }

    override fun onBillingServiceDisconnected() {
        manager.connected = false
        result.complete(false)
    }
}
