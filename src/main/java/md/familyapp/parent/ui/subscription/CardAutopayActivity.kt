package md.familyapp.parent.ui.subscription

import androidx.appcompat.app.AppCompatActivity
import databinding.CardAutopayBinding
import md.familyapp.parent.store.AutopayItem
import md.familyapp.parent.store.CardApi
import md.familyapp.parent.store.CardProduct
import md.familyapp.parent.store.CardState

/** Card and autopay screen (shell). */
class CardAutopayActivity : AppCompatActivity() {
    lateinit var api: CardApi
    lateinit var binding: CardAutopayBinding
    var cardState: CardState? = null
    var isSubscribed = false

    fun setLoading(on: Boolean): Unit = TODO("J9")
    fun showToast(text: String): Unit = TODO("J9")
    fun loadCard(): Unit = TODO("J9")
    fun renderState(): Unit = TODO("J9")
    fun changeAutopay(item: AutopayItem, enable: Boolean): Unit = TODO("J9")
    fun createAutopay(product: CardProduct): Unit = TODO("J9")

    companion object {
        fun setLoading(activity: CardAutopayActivity, on: Boolean) = activity.setLoading(on)
    }
}
