/*
 * Shows a payment page in a WebView by POSTing form fields from the launching intent to a given
 * URL, and hands the invoice id back as the activity result. onCreate inflates the layout, builds
 * the binding from its required child views, reads the extras, sets up the WebView and loads the
 * page. The binding and invoiceId it sets are later read by onDestroy and finishWithResult. The
 * toolbar's navigation button asks for confirmation before closing.
 */
package md.familyapp.parent.ui.subscription

import forms.FieldTransform
import databinding.ApbPaymentBinding
import app.billing.ApbWebViewClient
import app.billing.BackPressCallback
import app.handlers.DialogButtonListener
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.android.material.appbar.MaterialToolbar
import md.familyapp.parent.R

class ApbPaymentActivity : AppCompatActivity() {

    lateinit var binding: ApbPaymentBinding
    /**
     * Stays empty when the launching intent carries no invoice id extra.
     */
    var invoiceId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_apb_payment, null, false)
        // Looks up a child of the inflated layout, failing with the resource name when it is absent
        val findRequiredView = { id: Int ->
            root.findViewById<View>(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
        }
        // Each cast assumes the layout's view type, and a mismatch throws ClassCastException.
        val progressBar = findRequiredView(R.id.progressBar) as ProgressBar
        val toolbar = findRequiredView(R.id.toolbar) as MaterialToolbar
        val webView = findRequiredView(R.id.webView) as WebView
        val layout = root as LinearLayout
        binding = ApbPaymentBinding(layout, progressBar, toolbar, webView)
        setContentView(layout)

        // Missing string extras become empty strings, so the page load below still runs.
        invoiceId = intent.getStringExtra(EXTRA_INVOICE_ID).orEmpty()
        val bridgeUrl = intent.getStringExtra(EXTRA_URL).orEmpty()
        // A missing extra, or one that is not a HashMap, falls back to an empty map, which gives
        // an empty POST body.
        @Suppress("UNCHECKED_CAST")
        val fields = intent.getSerializableExtra(EXTRA_FIELDS) as? HashMap<String, String>
            ?: HashMap()
        binding.toolbar.title = intent.getStringExtra(EXTRA_TITLE) ?: "Оплата"

        binding.toolbar.setNavigationOnClickListener { showCloseDialog() }

        with(binding.webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        binding.webView.webViewClient = ApbWebViewClient(this)
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this))

        // The payment form fields are sent as the POST body
        val body = fields.entries.joinToString("&", transform = FieldTransform(this))
        // For fields a and b, the body is FieldTransform's text for a, then "&", then its text for
        // b, encoded as UTF-8 bytes.
        binding.webView.postUrl(bridgeUrl, body.toByteArray())
    }

    override fun onDestroy() {
        // runCatching keeps a failing destroy from skipping super.onDestroy.
        runCatching { binding.webView.destroy() }
        super.onDestroy()
    }

    /**
     * The result is RESULT_OK even when invoiceId is empty.
     */
    fun finishWithResult() {
        setResult(RESULT_OK, Intent().putExtra(EXTRA_INVOICE_ID, invoiceId))
        finish()
    }

    fun showCloseDialog() {
        AlertDialog.Builder(this).apply {
            setTitle("Закрыть оплату?")
            setMessage("Если вы уже оплатили, покупка появится после проверки.")
            setPositiveButton("Закрыть", DialogButtonListener(this@ApbPaymentActivity, 2))
            // With no listener, this button only dismisses the dialog.
            setNegativeButton("Остаться", null)
            show()
        }
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_FIELDS = "fields"
        const val EXTRA_INVOICE_ID = "invoice_id"
        const val EXTRA_TITLE = "title"
    }
}
