package app.billing.consume

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener

/** The consume result is not used. */
class ConsumeListener(private val kind: Int) : ConsumeResponseListener {
    override fun onConsumeResponse(result: BillingResult, purchaseToken: String) {}
}
