/*
 * Robolectric tests of the payments screen: catalog and status loading, paying by bank card
 * through ApbPaymentActivity, Google Play purchases reported to PurchaseListener, the bank page's
 * result and close handling, and failures. Each test runs against a fresh, signed-in StubBackend.
 * payByCard plays a whole card payment: it opens the bank page, posts its form over real HTTP with
 * redirects off, hands the redirect's Location to the page's WebViewClient, and feeds the page's
 * result back. The local waitUntil adds the last toast and every recorded request to its timeout
 * message.
 */
package md.familyapp.parent.ui.subscription

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import billing.PurchaseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import forms.FieldTransform
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.StubBackend
import testing.startSignedIn

@RunWith(RobolectricTestRunner::class)
class SubscriptionActivityTest {
    private val stub = StubBackend()

    @Before fun start() {
        stub.startSignedIn()
    }

    @After fun stop() = stub.shutdown()

    private fun waitUntil(cond: () -> Boolean) = testing.waitUntil(message = { "timed out; last toast: " + ShadowToast.getTextOfLatestToast() + "; hits: " + stub.hits.map { it.method + " " + it.path } }, cond = cond)

    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Returns once the features status has text or any toast has shown, so it also returns after a
     * failed load; errorPaths relies on this to see the catalog error.
     */
    private fun launch() = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get().also { a -> waitUntil { a.status().first.isNotEmpty() || ShadowToast.shownToastCount() > 0 } }

    /**
     * Casts every child to TextView; buttons pass, but a child of any other type throws
     * ClassCastException.
     */
    private fun SubscriptionActivity.texts() = (0 until binding.products.childCount).map { (binding.products.getChildAt(it) as TextView).text.toString() }
    private fun SubscriptionActivity.status() = (binding.featuresStatus as TextView).text.toString() to (binding.soundStatus as TextView).text.toString()

    /** Pays [code] by bank card: confirm dialog, invoice, the bank page (its form posted as the app posts it), back with the result. */
    private fun SubscriptionActivity.payByCard(index: Int, amount: String? = null): ApbPaymentActivity {
        (binding.products.getChildAt(index) as Button).performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The page starts only after the invoice request returns, so the test waits for the
        // started activity.
        waitUntil { shadowOf(this).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(this).nextStartedActivityForResult.intent
        val page = Robolectric.buildActivity(ApbPaymentActivity::class.java, intent).setup().get()
        // Copied into a mutable map so that the posted amount can be changed.
        @Suppress("UNCHECKED_CAST") val fields = HashMap(intent.getSerializableExtra("fields") as Map<String, String>)
        // The bank endpoint compares the posted amount with the invoice amount formatted with two
        // decimals in US style. 59.0 gives 59.00, so 1.00 does not match: the invoice turns
        // failed, nothing is granted and the reply redirects to fail_url.
        amount?.let { fields["amount"] = it }
        val body = fields.entries.joinToString("&", transform = FieldTransform(page))
        // Redirects stay off so that the 302's Location (success_url or fail_url) can be read and
        // passed to the page.
        val res = OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(intent.getStringExtra("url")!!)
            .post(body.toRequestBody("application/x-www-form-urlencoded".toMediaType())).build()).execute()
        // Reports the result URL as finished loading, which makes the page finish with its result.
        shadowOf(page.binding.webView).webViewClient.onPageFinished(page.binding.webView, res.header("Location"))
        assertTrue(page.isFinishing)
        // Passes the page's result code and intent back to this screen, matched to the intent it
        // started.
        shadowOf(this).receiveResult(intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        return page
    }

    @Test fun showsCatalogAndStatusAndPaysByBankCard() {
        val a = launch()
        assertEquals("Функции не оплачены" to "🎙 Звук вокруг: 0 мин", a.status())
        // The first product, then its two payment-method buttons; index 2 is the card button used
        // below.
        assertEquals(listOf("Все функции на 30 дней\nМаршруты, зоны, ограничения приложений", "Google Play", "Картой «Клевер»"), a.texts().take(3))
        assertEquals(9, a.binding.products.childCount)
        // Google Play gives no product details here: the purchase can't open.
        (a.binding.products.getChildAt(1) as Button).performClick()
        toast("Товар недоступен в Google Play")

        (a.binding.products.getChildAt(2) as Button).performClick()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.contains("Сумма: 59 руб."))
        val page = a.payByCard(2)
        assertEquals("59 руб.", page.binding.toolbar.title)
        toast("Оплата получена")
        waitUntil { a.status().first.startsWith("✅ Функции активны до ") }
        // The screen checked the invoice with the server after the page returned.
        assertTrue(stub.hits.any { it.path.startsWith("/api/v1/billing/apb/inv") })

        a.binding.cardButton.performClick()
        assertEquals(CardAutopayActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun playPurchaseReportedByTheStoreIsVerifiedOnce() {
        val a = launch()
        val purchase = Purchase("""{"productId":"audio_60","purchaseState":0,"purchaseToken":"tok-1"}""", "sig")
        val ok = BillingResult.newBuilder().setResponseCode(0).build()
        // Calls the listener directly, as the store would report a purchase with response code 0
        // (OK).
        PurchaseListener(a.viewModel.billing).onPurchasesUpdated(ok, mutableListOf(purchase))
        toast("Оплата прошла, всё активировано")
        waitUntil { a.status().second == "🎙 Звук вокруг: 60 мин" }
        // The same token again counts as applied, and adds nothing.
        ShadowToast.reset()
        // With the same token again, the server answers already_applied, the screen still shows
        // success, and the sound stays at 60 minutes.
        PurchaseListener(a.viewModel.billing).onPurchasesUpdated(ok, mutableListOf(purchase))
        toast("Оплата прошла, всё активировано")
        // One verify call per report: the app does not skip a token it has already sent.
        assertEquals(2, stub.hits.count { it.path == "/api/v1/billing/google/verify" })
        // Response code 1 is USER_CANCELED in Play Billing, here with no purchases.
        PurchaseListener(a.viewModel.billing).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).build(), null)
        toast("Покупка отменена")
        assertEquals("🎙 Звук вокруг: 60 мин", a.status().second)
    }

    @Test fun bankPageResultAndClose() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ApbPaymentActivity::class.java).putExtra("url", "http://127.0.0.1/apb/pay").putExtra("invoice_id", "inv7")
        // Success and fail URLs end alike: the page takes over the URL, returns the invoice id and
        // finishes, leaving the check of the invoice to the screen.
        for (url in listOf("http://127.0.0.1/pay/success?invoice=inv7", "http://127.0.0.1/pay/fail?invoice=inv7")) {
            val page = Robolectric.buildActivity(ApbPaymentActivity::class.java, intent).setup().get()
            assertEquals("Оплата", page.binding.toolbar.title)
            val req = object : android.webkit.WebResourceRequest {
                override fun getUrl() = android.net.Uri.parse(url); override fun isForMainFrame() = true; override fun isRedirect() = true
                override fun hasGesture() = false; override fun getMethod() = "GET"; override fun getRequestHeaders() = emptyMap<String, String>()
            }
            // True means the page handled the URL instead of letting the WebView load it.
            assertTrue(shadowOf(page.binding.webView).webViewClient.shouldOverrideUrlLoading(page.binding.webView, req))
            assertEquals("inv7", shadowOf(page).resultIntent.getStringExtra("invoice_id"))
            assertTrue(page.isFinishing)
        }
        // Back with no page history asks before closing; closing returns the invoice for the check.
        val page = Robolectric.buildActivity(ApbPaymentActivity::class.java, intent).setup().get()
        page.onBackPressedDispatcher.onBackPressed()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Если вы уже оплатили, покупка появится после проверки.", d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs whatever the button click posted before the finish is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
        assertEquals("inv7", shadowOf(page).resultIntent.getStringExtra("invoice_id"))
    }

    @Test fun errorPaths() {
        // The bank refuses a form with a changed amount: the payment is not confirmed and nothing is granted.
        val a = launch()
        a.payByCard(5, amount = "1.00")
        toast("Оплата пока не подтверждена банком")
        assertEquals("🎙 Звук вокруг: 0 мин", a.status().second)
        // Signed out on the server: no invoice, and the catalog no longer loads.
        stub.tokens.clear()
        (a.binding.products.getChildAt(2) as Button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        toast("Не удалось создать счёт")
        // A fresh screen whose catalog load now fails; launch returns as soon as that toast shows.
        launch()
        toast("Не удалось загрузить каталог")
    }
}
