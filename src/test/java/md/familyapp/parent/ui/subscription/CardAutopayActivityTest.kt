/*
 * Robolectric tests of the card screen: binding a card by SMS code, paying by card, toggling
 * autopay, unbinding, cancelling a binding, and input and server errors. Each test signs in to a
 * fresh StubBackend and shuts it down afterwards. Each one opens the card screen from the payments
 * screen, then polls the main looper with waitUntil until a toast, a view or the server's card
 * record matches. The card property reads that record straight from the backend, which is how the
 * tests learn the random SMS code.
 */
package md.familyapp.parent.ui.subscription

import android.content.DialogInterface
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.core.view.isVisible
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.StubBackend
import stub.billingOf
import stub.payments
import testing.startSignedIn
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class CardAutopayActivityTest {
    private val stub = StubBackend()
    /**
     * Throws until a card request of the signed-in account has created the record under u1;
     * launch() waits for that first load before any test reads it.
     */
    private val card get() = stub.payments.cards["u1"]!!

    @Before fun start() {
        stub.startSignedIn()
    }

    @After fun stop() = stub.shutdown()


    /**
     * Compares only the latest toast, so if another toast replaces the expected one between two
     * polls, this times out.
     */
    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    private fun CardAutopayActivity.item(text: String) = binding.itemsList.children.filterIsInstance<Button>().first { it.text == text }
    /**
     * Null when the list has no CheckBox or more than one; otherwise the single box's checked
     * state.
     */
    private fun CardAutopayActivity.autopayOn() = binding.itemsList.children.filterIsInstance<CheckBox>().singleOrNull()?.isChecked

    private lateinit var pay: ActivityController<SubscriptionActivity>

    /** Opens the card screen from the payments screen. */
    private fun launch(): CardAutopayActivity {
        pay = Robolectric.buildActivity(SubscriptionActivity::class.java).setup()
        pay.get().binding.cardButton.performClick()
        // Built from the intent the payments screen started; a non-null cardState means the first
        // load from the server has finished.
        return Robolectric.buildActivity(CardAutopayActivity::class.java, shadowOf(pay.get()).nextStartedActivity).setup().get()
            .also { a -> waitUntil { a.cardState != null } }
    }

    /** Opens the bind form and asks the bank for a code for card ..[last4] of the second bank. */
    private fun CardAutopayActivity.startBinding(last4: String = "4321", consent: Boolean = true) {
        // The form may still be open from an earlier call, as in errorPaths, with the open button
        // hidden.
        if (binding.openBindButton.isVisible) binding.openBindButton.performClick()
        binding.bankSpinner.setSelection(1)
        binding.cardCodeInput.setText(last4)
        binding.consentCheckbox.isChecked = consent
        binding.bindButton.performClick()
    }

    @Test fun bindsPaysTogglesAutopayAndUnbinds() {
        val a = launch()
        assertEquals("Карта не привязана", a.binding.cardText.text.toString())
        assertFalse(a.binding.bindForm.isVisible)
        a.startBinding()
        waitUntil { a.binding.codeBlock.isVisible }
        // The number is the server's sent_to: the request's phone, or, when that has no digits,
        // the last 8 digits of the account's phone.
        assertEquals("Код из СМС банка отправлен на 60000001 (карта •••• 4321)", a.binding.codeSentText.text.toString())
        a.binding.smsCode.setText(card.pending!!.code)
        a.binding.confirmButton.performClick()
        toast("Карта •••• 4321 привязана. Включите автопродление нужной подписки.")
        waitUntil { a.binding.cardText.text.toString() == "💳 Карта •••• 4321, ПРБ, тел. 60000001" }
        assertFalse(a.binding.codeBlock.isVisible || a.binding.bindForm.isVisible)

        a.item("Оплатить картой").performClick()
        toast("Списано 59.00 руб. с карты •••• 4321")
        waitUntil { a.binding.itemsList.children.any { "Все функции на 30 дней: 59 руб., Оплачено" in (it as? android.widget.TextView)?.text.toString() } }
        assertTrue(stub.billingOf("f1")["features_active"]!!.jsonPrimitive.boolean)
        // Back on the payments screen (its status loaded once on opening), the paid status shows.
        assertEquals(1, stub.hits.count { it.path.endsWith("billing/status") })
        // The status was fetched once, before the payment; only a fresh load on resume can show
        // the active features waited for next.
        pay.pause().resume()
        waitUntil { (pay.get().binding.featuresStatus as android.widget.TextView).text.startsWith("✅ Функции активны до ") }

        a.item("Включить автопродление").performClick()
        confirm()
        toast("Автопродление «Все функции на 30 дней» включено")
        waitUntil { a.autopayOn() == true }
        // Once enabled, the entry is the button with the product title; pressing it turns autopay
        // off without a dialog.
        a.item("Все функции на 30 дней").performClick()
        toast("Автопродление «Все функции на 30 дней» выключено")
        waitUntil { a.autopayOn() == false }
        // Turning it on again asks first.
        a.item("Все функции на 30 дней").performClick()
        confirm()
        waitUntil { card.autopay["features_30"] == true }

        a.binding.unbindButton.performClick()
        confirm()
        toast("Карта отвязана")
        waitUntil { a.binding.cardText.text.toString() == "Карта не привязана" }
        // Unbinding sets every autopay entry to false rather than removing it, so features_30
        // reads false, not null.
        assertEquals(null to false, card.card to card.autopay["features_30"])
    }

    @Test fun cancelsPendingBinding() {
        val a = launch()
        a.startBinding()
        waitUntil { a.binding.codeBlock.isVisible }
        a.binding.cancelBindButton.performClick()
        waitUntil { !a.binding.codeBlock.isVisible }
        assertNull(card.pending)
        assertTrue(a.binding.bindForm.isVisible)
        a.binding.closeFormButton.performClick()
        assertTrue(a.binding.openBindButton.isVisible && !a.binding.bindForm.isVisible)
    }

    @Test fun errorPaths() {
        val a = launch()
        a.startBinding(last4 = "432")
        // Both refusals come from the screen itself, as the bind/start check below confirms.
        assertEquals("Нужны последние 4 цифры номера карты", ShadowToast.getTextOfLatestToast())
        a.startBinding(consent = false)
        assertEquals("Отметьте согласие на списания", ShadowToast.getTextOfLatestToast())
        assertTrue(stub.hits.none { it.path.endsWith("bind/start") })
        a.startBinding()
        waitUntil { a.binding.codeBlock.isVisible }
        a.binding.confirmButton.performClick()
        assertEquals("Введите код из СМС банка", ShadowToast.getTextOfLatestToast())
        // A code that surely differs from the real one: 111111 if the real code is 000000, else
        // 000000.
        a.binding.smsCode.setText(if (card.pending!!.code == "000000") "111111" else "000000")
        a.binding.confirmButton.performClick()
        toast("Неверный код из СМС")
        // A wrong code keeps the code block open for another try and binds no card.
        assertTrue(a.binding.codeBlock.isVisible && card.card == null)
        // The state no longer loads: the reason shows on the screen.
        stub.tokens.clear()
        // A new screen, opened with no intent after the server dropped every token: its load fails
        // and errorText shows the reason.
        val b = Robolectric.buildActivity(CardAutopayActivity::class.java).setup().get()
        waitUntil { b.binding.errorText.isVisible && b.binding.errorText.text.toString() == "Требуется вход" }
    }
}
