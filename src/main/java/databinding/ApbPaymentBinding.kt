package databinding

import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.android.material.appbar.MaterialToolbar

/** Views of activity_apb_payment. */
class ApbPaymentBinding(val root: LinearLayout, val progressBar: ProgressBar, val toolbar: MaterialToolbar, val webView: WebView)
