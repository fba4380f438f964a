/*
 * Watches the payment page's WebView and closes the payment screen once a URL containing
 * "/pay/success" or "/pay/fail" is reached, either when a navigation starts or when a page
 * finishes loading.
 */
package app.billing

import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import md.familyapp.parent.ui.subscription.ApbPaymentActivity

class ApbWebViewClient(private val activity: ApbPaymentActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        activity.binding.progressBar.visibility = View.GONE
        // A null url counts as no match, so the screen stays open.
        if (url?.let { "/pay/success" in it || "/pay/fail" in it } == true)
            activity.finishWithResult()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val next = request?.url?.toString() ?: ""
        if ("/pay/success" in next || "/pay/fail" in next) {
            activity.finishWithResult()
            return true
        }
        return false
    }
}
