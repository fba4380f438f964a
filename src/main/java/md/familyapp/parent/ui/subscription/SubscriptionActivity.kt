package md.familyapp.parent.ui.subscription

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import app.billing.BillingViewModel
import app.help.wiring.HiltActivityBase
import databinding.SubscriptionBinding
import md.familyapp.parent.data.model.BillingProduct

/** Payments screen: catalog, Google Play and bank-card purchase (shell). */
class SubscriptionActivity : HiltActivityBase(3) {
    lateinit var binding: SubscriptionBinding
    lateinit var viewModel: BillingViewModel
    lateinit var apbLauncher: ActivityResultLauncher<Intent>

    fun renderProducts(products: List<BillingProduct>): Unit = TODO("J8")
    fun onPurchaseApBank(product: BillingProduct): Unit = TODO("J8")

    companion object {
        fun formatDate(date: String): String = TODO("J8")
    }
}
