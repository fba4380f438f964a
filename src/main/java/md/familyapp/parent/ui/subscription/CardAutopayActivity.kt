package md.familyapp.parent.ui.subscription

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.billing.AutopayCoroutine
import app.billing.CardClickListener
import app.billing.CardPayCoroutine
import app.billing.CardStateLoader
import app.handlers.DialogActionListener
import databinding.CardAutopayBinding
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import md.familyapp.parent.FamilyApp
import md.familyapp.parent.store.AutopayItem
import md.familyapp.parent.store.CardApi
import md.familyapp.parent.store.CardProduct
import md.familyapp.parent.store.CardState

/** Card and autopay screen; bindFormShown shows the form that binds a card. */
class CardAutopayActivity : AppCompatActivity() {
    lateinit var api: CardApi
    lateinit var binding: CardAutopayBinding
    var cardState: CardState? = null
    var bindFormShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = (application as FamilyApp).component.cardApiProvider.get()
        binding = CardAutopayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener(CardClickListener(this, 0))
        listOf(binding.bindButton, binding.confirmButton, binding.cancelBindButton, binding.openBindButton, binding.closeFormButton, binding.unbindButton)
            .forEachIndexed { i, v -> v.setOnClickListener(CardClickListener(this, i + 1)) }
        renderState()
        loadCard()
    }

    fun setLoading(on: Boolean) { binding.progress.isVisible = on }
    fun showToast(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    fun loadCard() { lifecycleScope.launch { CardStateLoader(this@CardAutopayActivity)(this) } }

    /** The card, the bind form or the pending binding, the charges, then (with a card) autopay per product and the products to pay. */
    fun renderState() {
        val s = cardState
        val card = s?.card
        val pending = s?.bindPending
        binding.errorText.isVisible = false
        binding.cardText.text = when {
            s == null -> ""
            !s.available -> "Оплата картой недоступна" + (s.reason?.let { ": $it" } ?: "")
            card != null -> "💳 Карта ${card.pan}, ${card.bank}, тел. ${card.phone}"
            else -> "Карта не привязана"
        }
        binding.openBindButton.isVisible = s?.available == true && card == null && pending == null && !bindFormShown
        binding.bindForm.isVisible = s?.available == true && card == null && pending == null && bindFormShown
        binding.codeBlock.isVisible = pending != null
        binding.unbindButton.isVisible = card != null
        binding.itemsList.removeAllViews()
        if (s == null) return
        binding.bankSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, s.banks.map { it.name })
        if (binding.phoneInput.text.isEmpty()) binding.phoneInput.setText(s.accountPhone8)
        binding.consentCheckbox.text = s.consentText
        binding.codeSentText.text = pending?.let { "Код из СМС банка отправлен на ${it.sentTo} (карта •••• ${it.last4})" + (s.mockCode?.let { c -> "\nТестовый код: $c" } ?: "") }
        fun add(text: String) = binding.itemsList.addView(TextView(this).apply { this.text = text; setPadding(0, 24, 0, 8) })
        if (s.charges.isNotEmpty()) add("Списания\n" + s.charges.joinToString("\n") { c -> "${c.date.orEmpty().take(10)} ${c.title}: ${rub(c.amount)}, ${c.statusText}" + (c.error?.let { " ($it)" } ?: "") })
        if (card == null) return
        if (s.autopay.isNotEmpty()) add("Автопродление")
        for (item in s.autopay) binding.itemsList.addView(CheckBox(this).apply {
            text = item.title; isChecked = item.enabled
            // Turning on asks first; turning off is at once.
            setOnClickListener {
                if (!isChecked) lifecycleScope.launch { changeAutopay(item, false) }
                else AlertDialog.Builder(this@CardAutopayActivity).setTitle("Включить автопродление?").setMessage(item.title)
                    .setPositiveButton("Включить", DialogActionListener(7, this@CardAutopayActivity, item)).setNegativeButton("Отмена") { _, _ -> renderState() }.show()
            }
        })
        for (p in s.products) {
            add("${p.title} — ${rub(p.price)}\n${p.description}")
            binding.itemsList.addView(Button(this).apply { text = "Оплатить картой"; setOnClickListener { lifecycleScope.launch { CardPayCoroutine(this@CardAutopayActivity, p)(this) } } })
            if (s.autopay.none { it.productCode == p.code }) binding.itemsList.addView(Button(this).apply {
                text = "Включить автопродление"
                setOnClickListener {
                    AlertDialog.Builder(this@CardAutopayActivity).setTitle("Включить автопродление?").setMessage("${p.title}: ${rub(p.price)} будут списываться с карты")
                        .setPositiveButton("Включить", DialogActionListener(8, this@CardAutopayActivity, p)).setNegativeButton("Отмена", null).show()
                }
            })
        }
    }

    suspend fun changeAutopay(item: AutopayItem, enable: Boolean) = coroutineScope { AutopayCoroutine(this@CardAutopayActivity, item, enable)(this) }
    /** Autopay for a product that has none yet. */
    suspend fun createAutopay(product: CardProduct) = changeAutopay(AutopayItem(product.code, product.title), true)

    private fun rub(d: Double) = (if (d % 1.0 == 0.0) d.toLong().toString() else String.format(Locale.US, "%.2f", d)) + " руб."
}
