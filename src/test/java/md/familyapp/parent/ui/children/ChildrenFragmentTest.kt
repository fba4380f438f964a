package md.familyapp.parent.ui.children

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import app.session.store.SessionStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import md.familyapp.parent.FamilyApp
import md.familyapp.parent.R
import md.familyapp.parent.ui.main.MainActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.StubBackend
import stub.invites
import testing.startSignedIn
import testing.texts
import testing.views
import testing.waitUntil
import testing.withText

@RunWith(RobolectricTestRunner::class)
class ChildrenFragmentTest {
    private val stub = StubBackend()
    private val app get() = RuntimeEnvironment.getApplication() as FamilyApp
    private lateinit var base: String

    @Before fun start() {
        base = stub.startSignedIn()
    }

    @After fun stop() = stub.shutdown()

    private fun dialog(t: String): Dialog {
        var d: Dialog? = null
        waitUntil { d = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it.window!!.decorView).any { s -> t in s } }; d != null }
        return d!!
    }
    /** The chooser's title and the text it shares. */
    private fun shared(a: MainActivity): Pair<String?, String?> {
        shadowOf(Looper.getMainLooper()).idle()
        val i = shadowOf(a).nextStartedActivity
        return i.getStringExtra(Intent.EXTRA_TITLE) to i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
    }

    /** Opens the children tab from the main screen. */
    private fun open(): Pair<MainActivity, ChildrenFragment> {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        a.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.childrenFragment
        shadowOf(Looper.getMainLooper()).idle()
        val f = a.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment as ChildrenFragment
        return a to f
    }

    @Test fun listAddChecklistAndRemove() {
        val (a, f) = open()
        waitUntil { f.containerLayout.childCount == 1 }
        assertEquals(listOf("👦", "Миша", "Подключён ✅"), texts(f.containerLayout))
        assertEquals(View.GONE to View.GONE, f.emptyView.visibility to f.progressBar.visibility)

        f.containerLayout.getChildAt(0).performClick()
        dialog("Миша: что отключено").also { assertTrue("🔴 Оптимизация батареи включена" in texts(it.window!!.decorView).joinToString()) }.dismiss()

        // Step 1: link, QR from the stub, share the link, then confirm the install.
        f.fab.performClick()
        val d1 = dialog("шаг 1 из 2")
        val step1 = d1.window!!.decorView
        val link = base.replace("/api/v1/", "/download/child")
        step1.withText(link)
        waitUntil { stub.hits.any { it.path == "/api/v1/public/qr" } && views(step1).any { (it as? ImageView)?.drawable != null } }
        step1.withText("📤 Отправить ссылку ребёнку").performClick()
        shared(a).let { (title, text) -> assertTrue(title == "Отправить ссылку" && "(Семья и Я): $link\n" in text!!) }
        step1.withText("✅ Установлено — получить код").performClick()
        assertTrue(!d1.isShowing)

        // Step 2: the code the stub made, shared with its text.
        val step2 = dialog("шаг 2 из 2") as androidx.appcompat.app.AlertDialog
        val invite = stub.invites.single()
        assertEquals(2, invite.slot)
        assertTrue(invite.until - System.currentTimeMillis() in 14 * 60_000L..15 * 60_000L)
        assertTrue("Код приглашения: ${invite.code}" in texts(step2.window!!.decorView))
        step2.getButton(Dialog.BUTTON_POSITIVE).performClick()
        assertEquals("Отправить код" to "Код для «Спутника»: ${invite.code} (действует 15 минут)", shared(a))
        assertEquals(null, f.viewModel.inviteCode.value)

        f.containerLayout.getChildAt(0).performLongClick()
        (dialog("Удалить «Миша»?") as androidx.appcompat.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitUntil { f.emptyView.visibility == View.VISIBLE }
        assertTrue(stub.children.isEmpty() && stub.hits.any { it.method == "DELETE" && it.path == "/api/v1/children/c1" })
        assertEquals(0, f.containerLayout.childCount)
    }

    @Test fun loadFailureAndNoShareAppAreShown() {
        app.component.sessionStoreProvider.get().writeValue(SessionStore.accessTokenKey, "expired")
        val (_, f) = open()
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Ошибка загрузки: HTTP 401") == true }
        assertEquals(0, f.containerLayout.childCount)

        shadowOf(app).checkActivities(true)
        f.fab.performClick()
        dialog("шаг 1 из 2").window!!.decorView.withText("📤 Отправить ссылку ребёнку").performClick()
        assertEquals("Нет приложения, чтобы отправить", ShadowToast.getTextOfLatestToast())
    }
}
