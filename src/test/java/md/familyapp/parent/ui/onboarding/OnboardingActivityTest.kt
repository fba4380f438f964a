/*
 * Drives OnboardingActivity against a local StubBackend: the agreement dialog, phone entry, the
 * choice between Telegram and SMS delivery, code entry, and the hand-off to MainActivity with the
 * session written to SessionStore. Before each test the stub is started, the app's API base is
 * pointed at it through a system property, and the stored access token is cleared, so launch shows
 * the sign-in form unless a test stores a token first. Dialog steps are found by their title and
 * pressed through the main looper. Network results are awaited with waitUntil.
 */
package md.familyapp.parent.ui.onboarding

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.session.store.SessionStore
import md.familyapp.parent.FamilyApp
import md.familyapp.parent.ui.main.MainActivity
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
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {
    private val stub = StubBackend()
    /**
     * The getter reads the store from the application's component on every use instead of
     * capturing it once.
     */
    private val store get() = (RuntimeEnvironment.getApplication() as FamilyApp).component.sessionStoreProvider.get()
    private val phone = "+37360000099"

    @Before fun start() {
        // stub.start() returns the base address. The property is set before any activity is built.
        System.setProperty("familyapp.api_base_url", stub.start())
        // With no token the activity shows the sign-in form. storedTokenSignsInAtOnce writes one
        // afterwards to take the other path.
        store.writeValue(SessionStore.accessTokenKey, null)
    }

    @After fun stop() = stub.shutdown()

    private fun launch() = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()

    /** Presses a dialog button; the dialog delivers the click through the main looper. */
    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog(title: String): AlertDialog {
        // Dialogs open after clicks or network answers, so this polls until the newest dialog is a
        // showing AlertDialog with this exact title. An older dialog with another title does not
        // satisfy the wait.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == title } == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Agrees through the agreement dialog, types the phone and sends it. */
    private fun sendPhone(a: OnboardingActivity, number: String = phone) {
        // The action button stays disabled until the agreement is accepted, as errorPaths checks
        // first.
        a.binding.agreementLink.performClick()
        dialog("Пользовательское соглашение").press(DialogInterface.BUTTON_POSITIVE)
        a.binding.phoneInput.setText(number)
        a.binding.actionButton.performClick()
    }

    private fun toastAfter(a: OnboardingActivity, action: () -> Unit): String? {
        // Resetting first keeps an earlier toast from satisfying the wait.
        ShadowToast.reset(); action()
        // The wait also requires loading to be false, so the text returned is the one shown after
        // the request finished.
        waitUntil { ShadowToast.getTextOfLatestToast() != null && a.viewModel.loading.value == false }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test fun signInByPhoneThroughTelegramBot() {
        val a = launch()
        sendPhone(a)
        val how = dialog("Как получить код?")
        assertTrue(how.findViewById<TextView>(android.R.id.message)!!.text.contains("в Telegram"))
        // The positive button picks Telegram. The activity starts a view of the bot link and shows
        // the code field, with the status line telling the user to share the number in the bot.
        how.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("https://t.me/familyapp_stub_bot?start=link", shadowOf(a).nextStartedActivity.data.toString())
        assertEquals("Поделитесь номером в Telegram-боте — код придёт туда", a.binding.statusText.text.toString())
        assertTrue(a.binding.codeBlock.isShown)

        // lastCode gives the code the stub generated for this phone, so the correct code is typed
        // without reading any message.
        a.binding.codeInput.setText(stub.lastCode(phone))
        a.binding.nameInput.setText("Ирина")
        a.binding.actionButton.performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
        // The stored access token must map to a stub user. The user id, family id and refresh
        // token stored must all belong to that same user, and the name and phone typed on the form
        // are stored as well.
        val token = store.readValue(SessionStore.accessTokenKey)!!
        val user = stub.tokens[token]!!
        assertEquals(user.id, store.readValue(SessionStore.userIdKey))
        assertEquals(user.familyId, store.readValue(SessionStore.familyIdKey))
        assertEquals(stub.refreshTokens.entries.single { it.value == user }.key, store.readValue(SessionStore.refreshTokenKey))
        assertEquals("Ирина", store.readValue(SessionStore.userNameKey))
        assertEquals(phone, store.readValue(SessionStore.userPhoneKey))
    }

    @Test fun smsCodeAndResendSuggestTelegram() {
        val a = launch()
        sendPhone(a)
        // The neutral button picks SMS delivery.
        dialog("Как получить код?").press(DialogInterface.BUTTON_NEUTRAL)
        waitUntil { a.binding.codeBlock.isShown }
        assertEquals("Код отправлен по SMS на $phone", a.binding.statusText.text.toString())
        a.binding.resendView.performClick()
        // Two SMS sends are expected: one from the choice and one from the resend.
        waitUntil { stub.hits.count { it.path.endsWith("send-code/sms") } == 2 && a.viewModel.loading.value == false }
        a.binding.codeInput.setText(stub.lastCode(phone))
        a.binding.actionButton.performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        // A sign-in that went through SMS starts MainActivity with suggest_telegram set.
        assertTrue(shadowOf(a).nextStartedActivity.getBooleanExtra("suggest_telegram", false))
    }

    @Test fun errorPaths() {
        val a = launch()
        assertFalse("no agreement, no sending", a.binding.actionButton.isEnabled)

        // This number fails the field check: the field shows an error and no request reaches the
        // stub.
        sendPhone(a, "+1234")
        assertEquals("Введите корректный номер", a.binding.phoneInput.error)
        assertTrue(stub.hits.isEmpty())

        // This number passes the field check and is sent. The stub's refusal comes back as the
        // wrong-format toast.
        a.binding.phoneInput.setText("37360000099")
        assertEquals("Неверный формат номера. Проверьте и попробуйте снова.", toastAfter(a) { a.binding.actionButton.performClick() })

        a.binding.phoneInput.setText(phone)
        a.binding.actionButton.performClick()
        dialog("Как получить код?").press(DialogInterface.BUTTON_POSITIVE)
        a.binding.codeInput.setText("12345")
        a.binding.actionButton.performClick()
        // Five digits are refused on the field before any request is made.
        assertEquals("Введите 6-значный код", a.binding.codeInput.error)
        // Chooses a six-digit code that surely differs from the stub's real one.
        a.binding.codeInput.setText(if (stub.lastCode(phone) == "000000") "111111" else "000000")
        assertEquals("Неверный или просроченный код. Проверьте и попробуйте снова.", toastAfter(a) { a.binding.actionButton.performClick() })
        assertNull(store.readValue(SessionStore.accessTokenKey))

        val sends = { stub.hits.count { it.path.endsWith("auth/send-code") } }
        // Two send-code calls have already happened before the loop, so the it-th resend (counting
        // from 0) brings the count to it + 3. After MAX_SENDS - 1 resends, the next press is
        // answered with the too-many-attempts toast.
        repeat(StubBackend.MAX_SENDS - 1) { a.binding.secondaryButton.performClick(); waitUntil { sends() == it + 3 && a.viewModel.loading.value == false } }
        assertEquals("Слишком много попыток. Подождите примерно час и попробуйте снова.", toastAfter(a) { a.binding.secondaryButton.performClick() })
    }

    @Test fun storedTokenSignsInAtOnce() {
        // stub.signIn issues a token the stub accepts. With it stored, the activity goes straight
        // to MainActivity and finishes without calling the backend.
        store.writeValue(SessionStore.accessTokenKey, stub.signIn("+37360000001"))
        val a = launch()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(a.isFinishing)
        assertTrue(stub.hits.isEmpty())
    }
}
