/*
 * Lists billing products with one button per payment method the view model reports and hands
 * purchases to BillingViewModel. Data flows one way: the view model's LiveData for loading,
 * messages, status, products, providers, prices and payment are observed through
 * SubscriptionCallback with indexes 0 to 6. Bank-page purchases start through startApbPayment and
 * their result comes back through apbLauncher, registered in onCreate as the activity-result API
 * requires. The card screen opens as its own activity, and onResume reloads the status when the
 * user returns.
 */
package md.familyapp.parent.ui.subscription

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.billing.BillingViewModel
import app.billing.PurchaseClickListener
import app.billing.SubscriptionCallback
import app.billing.ViewModelLookup
import app.billing.checkApbPayment
import app.billing.loadProducts
import app.billing.startApbPayment
import app.help.wiring.HiltActivityBase
import databinding.SubscriptionBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import md.familyapp.parent.data.model.BillingProduct
import util.TimestampParser

/** Payments screen: catalog, Google Play and bank-card purchase. */
class SubscriptionActivity : HiltActivityBase(3) {
    lateinit var binding: SubscriptionBinding
    /**
     * Store, factory and extras come from ViewModelLookup indexes 1, 0 and 2, cast to the types
     * ViewModelLazy needs; the view model is created on first access, here in onCreate.
     */
    val viewModel: BillingViewModel by ViewModelLazy(BillingViewModel::class, { ViewModelLookup(1, this)() as ViewModelStore },
        { ViewModelLookup(0, this)() as ViewModelProvider.Factory }, { ViewModelLookup(2, this)() as CreationExtras })
    lateinit var apbLauncher: ActivityResultLauncher<Intent>
    /**
     * Cleared by the first onResume, so only later resumes refresh.
     */
    var firstResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SubscriptionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The bank page always answers with its invoice id; the payment is then checked on the server.
        apbLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
            if (r.resultCode == RESULT_OK) viewModel.checkApbPayment(r.data?.getStringExtra(ApbPaymentActivity.EXTRA_INVOICE_ID).orEmpty())
        }
        // LiveData observers bound to this activity deliver only while it is started and are
        // removed when it is destroyed.
        viewModel.loading.observe(this, SubscriptionCallback(0, this)::invoke)
        viewModel.messages.observe(this, SubscriptionCallback(1, this)::invoke)
        viewModel.billingStatus.observe(this, SubscriptionCallback(2, this)::invoke)
        viewModel.products.observe(this, SubscriptionCallback(3, this)::invoke)
        viewModel.paymentProviders.observe(this, SubscriptionCallback(4, this)::invoke)
        viewModel.prices.observe(this, SubscriptionCallback(5, this)::invoke)
        viewModel.payment.observe(this, SubscriptionCallback(6, this)::invoke)
        binding.cardButton.setOnClickListener { startActivity(Intent(this, CardAutopayActivity::class.java)) }
        viewModel.loadProducts()
    }

    /** The first status comes with the catalog (loadProducts); later resumes, such as the return from the card screen, reload it. */
    override fun onResume() {
        super.onResume()
        if (firstResume) firstResume = false else viewModel.refreshBillingStatus()
    }

    /** Each product with a button per payment method it can be bought by; Google Play shows the store's price when it gives one. */
    fun renderProducts(products: List<BillingProduct>) {
        // Providers and prices are read as they stand at call time; a null value counts as none,
        // so before providers arrive no payment buttons are drawn.
        val methods = viewModel.paymentProviders.value ?: emptyList()
        val prices = viewModel.prices.value ?: emptyMap()
        binding.products.removeAllViews()
        for (p in products) {
            binding.products.addView(TextView(this).apply { text = p.title + "\n" + p.description; textSize = 16f; setPadding(0, 24, 0, 8) })
            // With methods "google" and "apb", a product whose googleSku has a store price "199 ₽"
            // gets "Google Play · 199 ₽"; without a price the label is just "Google Play". A
            // product with neither googleSku nor priceApb shows only its text.
            if ("google" in methods && p.googleSku != null)
                binding.products.addView(Button(this).apply { text = "Google Play" + (prices[p.googleSku]?.let { " · $it" } ?: ""); setOnClickListener(PurchaseClickListener(1, this@SubscriptionActivity, p)) })
            if ("apb" in methods && p.priceApb != null)
                binding.products.addView(Button(this).apply { text = "Картой «Клевер»"; setOnClickListener(PurchaseClickListener(0, this@SubscriptionActivity, p)) })
        }
    }

    fun onPurchaseApBank(product: BillingProduct) = viewModel.startApbPayment(product)

    companion object {
        /** An ISO time as a local day "31.12.2026"; text that does not parse is shown as it is. */
        fun formatDate(date: String): String =
            TimestampParser.parseMillis(date)?.let { SimpleDateFormat("dd.MM.yyyy", Locale.US).format(Date(it)) } ?: date
    }
}
