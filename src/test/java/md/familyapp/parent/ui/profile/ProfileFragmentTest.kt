/*
 * Exercises the profile tab of MainActivity against a signed-in StubBackend. It covers the account
 * details, the tracking-interval stickers that stay locked until the family's billing is active,
 * the payments, Telegram and help links, logout, and the texts shown when the billing status or an
 * interval save fails. The tab loads the billing status on creation and again on each resume.
 * Tests therefore change the stub's billing map, then pause and resume to see the new state.
 * interval reads what the app stored for child c1 in the child_styles preferences, or -1 when
 * nothing was saved.
 */
package md.familyapp.parent.ui.profile

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.session.store.SessionStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import java.time.Duration
import kotlinx.serialization.json.jsonPrimitive
import md.familyapp.parent.FamilyApp
import md.familyapp.parent.R
import md.familyapp.parent.data.api.sharedHttp
import md.familyapp.parent.ui.help.HelpActivity
import md.familyapp.parent.ui.main.MainActivity
import md.familyapp.parent.ui.onboarding.OnboardingActivity
import md.familyapp.parent.ui.subscription.SubscriptionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stub.StubBackend
import stub.billing
import stub.billingJson
import testing.startSignedIn
import testing.texts
import testing.views
import testing.waitUntil
import testing.withText

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    private val stub = StubBackend()
    private val app get() = RuntimeEnvironment.getApplication() as FamilyApp
    private val store get() = app.component.sessionStoreProvider.get()
    private val interval get() = app.getSharedPreferences("child_styles", 0).getInt("interval_c1", -1)

    @Before fun start() {
        stub.startSignedIn()
        // The account card shows these stored name and phone values.
        store.writeValue(SessionStore.userNameKey, "Анна")
        store.writeValue(SessionStore.userPhoneKey, "+37360000001")
    }

    @After fun stop() = stub.shutdown()

    private fun confirm(t: String) {
        var d: Dialog? = null
        // Searches every shown dialog, newest first, for one whose views contain the text as a
        // substring. It then presses that dialog's positive button and idles the main looper so
        // the click is delivered.
        waitUntil { d = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it.window!!.decorView).any { s -> t in s } }; d != null }
        (d as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * The selected sticker is the MaterialButton drawn with opaque white text. Only labels ending
     * in сек or мин count, so other white buttons are ignored.
     */
    private fun selected(f: ProfileFragment) = views(f.requireView()).filter { it is MaterialButton && it.currentTextColor == 0xFFFFFFFF.toInt() }.map { (it as TextView).text.toString() }.filter { it.endsWith("сек") || it.endsWith("мин") }

    private fun profileTab() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        it.get().findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.profileFragment
        // The tab loads the billing status on creation and again on resume; both answers are in before a test goes on.
        waitUntil { stub.hits.count { h -> h.path.endsWith("billing/status") } == 2 && sharedHttp.dispatcher.runningCallsCount() == 0 }
        // Runs the main-looper work those answers posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the profile tab from the main screen and waits until the child card and the billing status are shown. */
    private fun open(): Pair<ActivityController<MainActivity>, ProfileFragment> {
        val c = profileTab()
        // The fragment is the primary navigation fragment of the nav host's child manager after
        // the tab switch.
        val f = c.get().supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment as ProfileFragment
        // Waits for the first child's card and for the loading placeholder to be gone.
        waitUntil { texts(f.requireView()).let { "👦 Миша" in it && "Загрузка..." !in it } }
        return c to f
    }

    /**
     * Each call takes the next started activity off Robolectric's queue, so every click is checked
     * right after it happens.
     */
    private fun started(c: ActivityController<MainActivity>) = shadowOf(c.get()).nextStartedActivity

    @Test fun accountIntervalBillingTelegramHelpAndLogout() {
        val (c, f) = open()
        val v = f.requireView()
        waitUntil { "📲 Telegram-бот: подключён ✓" in texts(v) }
        // Unpaid, every sticker except 30 seconds carries a lock, and 30 seconds is the selected
        // one.
        assertTrue(texts(v).containsAll(listOf("Анна", "📱 +37360000001", "⏳ Ожидание оплаты", "🔒 5 сек", "🔒 10 сек", "30 сек", "🔒 1 мин")))
        assertEquals(listOf("30 сек"), selected(f))

        // Unpaid: a locked sticker offers the payments screen and saves nothing.
        v.withText("🔒 10 сек").performClick()
        // Confirming the payment dialog opens SubscriptionActivity, and the stored interval stays
        // untouched.
        confirm("Нужна оплата")
        assertEquals(SubscriptionActivity::class.java.name, started(c).component!!.className)
        v.withText("💰 Оплатить / купить минуты").performClick()
        assertEquals(SubscriptionActivity::class.java.name, started(c).component!!.className)

        // Paid on the server: back on the screen the status is reloaded and the cards are unlocked.
        stub.billing["f1"] = billingJson(true, "active")
        // The resume triggers the second billing load, which now reads active and unlocks the
        // stickers.
        c.pause().resume()
        waitUntil { "✅ Доступ активен" in texts(v) && "10 сек" in texts(v) }
        v.withText("10 сек").performClick()
        // The click's own snackbar gives way to this one with an animation, so the clock has to move.
        waitUntil(tick = Duration.ofMillis(100)) { interval == 10 && "Интервал сохранён" in texts(c.get().window.decorView) }
        // The saved value reaches both the local preferences and the stub's child record.
        assertEquals(10, stub.children[0]["tracking_interval_sec"]!!.jsonPrimitive.content.toInt())
        assertEquals(listOf("10 сек"), selected(f))

        v.withText("📲 Telegram-бот: подключён ✓").performClick()
        // The connected-bot row opens the bot's link.
        assertEquals("https://t.me/familyapp_stub_bot", started(c).data.toString())
        v.withText("❓ Помощь и поддержка").performClick()
        assertEquals(HelpActivity::class.java.name, started(c).component!!.className)

        v.withText("🚪 Выйти из аккаунта").performClick()
        confirm("Выйти из аккаунта?")
        // Clearing the token and finishing the activity happen after the dialog click, so both are
        // waited for.
        waitUntil { store.readValue(SessionStore.accessTokenKey) == null && c.get().isFinishing }
        val signIn = started(c)
        assertEquals(OnboardingActivity::class.java.name, signIn.component!!.className)
        // The onboarding intent carries FLAG_ACTIVITY_CLEAR_TOP, and the stored name is cleared
        // along with the token.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, signIn.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        assertEquals(null, store.readValue(SessionStore.userNameKey))
    }

    @Test fun statusLoadFailureShowsTextAndTelegramKeepsDefault() {
        // The stub does not accept this token, so the billing status load fails and the tab shows
        // its failure text. The Telegram row keeps its default label once the telegram status call
        // has been made.
        store.writeValue(SessionStore.accessTokenKey, "expired")
        val c = profileTab()
        val f = c.get().supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment as ProfileFragment
        waitUntil { "Не удалось загрузить статус оплаты" in texts(f.requireView()) && stub.hits.any { it.path.endsWith("telegram/status") } }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("📲 Telegram-бот" in texts(f.requireView()))
    }

    @Test fun aFamilyWithNoChildrenKeepsThePlaceholderAfterTheBillingStatus() {
        // With no children the placeholder must survive both billing answers, including the one
        // that arrives after the resume.
        stub.children.clear()
        val c = profileTab()
        val v = (c.get().supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment as ProfileFragment).requireView()
        waitUntil { texts(v).containsAll(listOf("Детей пока нет", "⏳ Ожидание оплаты")) && stub.hits.count { it.path.endsWith("billing/status") } == 2 }
        // Paid meanwhile: the status that arrives on the next resume comes after the children.
        stub.billing["f1"] = billingJson(true, "active")
        c.pause().resume()
        waitUntil { "✅ Доступ активен" in texts(v) }
        assertTrue("Детей пока нет" in texts(v))
    }

    @Test fun intervalRefusedByServerKeepsStoredInterval() {
        // Paid at open, so 5 seconds is unlocked. Removing the entry afterwards makes the save
        // come back with HTTP 402.
        stub.billing["f1"] = billingJson(true, "active")
        val (c, f) = open()
        // The family's paid access ends on the server while the screen still shows it.
        stub.billing.remove("f1")
        f.requireView().withText("5 сек").performClick()
        // As above, the click's own snackbar gives way to this one with an animation.
        waitUntil(tick = Duration.ofMillis(100)) { texts(c.get().window.decorView).any { it.startsWith("Не удалось сохранить интервал: HTTP 402") } }
        // The refusal leaves the preference unset, the child record without an interval, and 30
        // seconds still selected.
        assertEquals(-1, interval)
        assertEquals(null, stub.children[0]["tracking_interval_sec"])
        assertEquals(listOf("30 сек"), selected(f))
    }
}
