package md.familyapp.parent.ui.restrictions

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.update.AppUpdater
import com.google.firebase.messaging.RemoteMessage
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.time.Duration
import kotlinx.serialization.json.*
import md.familyapp.parent.FamilyApp
import md.familyapp.parent.R
import md.familyapp.parent.service.FamilyMessagingService
import md.familyapp.parent.ui.main.MainActivity
import md.familyapp.parent.ui.subscription.SubscriptionActivity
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
import stub.billing
import stub.billingJson
import stub.restrictions
import testing.startSignedIn
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class RestrictionsFragmentTest {
    private val stub = StubBackend()
    private val app get() = RuntimeEnvironment.getApplication() as FamilyApp
    private lateinit var f: RestrictionsFragment
    private val b get() = f.binding!!
    private val toast get() = ShadowToast.getTextOfLatestToast()
    private val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog
    private val title get() = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    private val puts get() = stub.hits.filter { it.method == "PUT" }

    @Before fun start() {
        stub.startSignedIn()
        AppUpdater.checkInProgress = true // no update dialog over these screens
        stub.billing["f1"] = billingJson(true, "active")
    }

    @After fun stop() { AppUpdater.checkInProgress = false; stub.shutdown() }

    /** Runs until no call reaches the stub for a while and nothing is loading. */
    private fun settle() {
        var n = -1; var quiet = 0
        waitUntil(8000, Duration.ofMillis(100)) { if (stub.hits.size == n && f.viewModel.loading.value == false) quiet++ else { n = stub.hits.size; quiet = 0 }; quiet > 12 }
    }

    /** The restrictions tab of the main screen, loaded. */
    private fun open() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        a.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.restrictionsFragment
        shadowOf(Looper.getMainLooper()).idle()
        f = a.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment as RestrictionsFragment
        settle()
    }

    private fun ChipGroup.chip(text: String) = (0 until childCount).map { getChildAt(it) as Chip }.single { it.text.toString() == text }
    private fun click(v: View) { v.performClick(); settle() }
    private fun button(which: Int) = click(dialog.getButton(which))
    private fun pick(i: Int) { dialog.listView.performItemClick(null, i, i.toLong()) }
    private fun items() = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
    private fun json(s: String) = Json.parseToJsonElement(s).jsonObject

    @Test fun picksAChildBlocksAppsSetsScheduleAndPinsAndSaves() {
        val c2 = JsonObject(stub.children[0] + mapOf("id" to JsonPrimitive("c2"), "name" to JsonPrimitive("Лена")))
        stub.children += c2
        stub.restrictions.saved["c2"] = json("""{"device_id":"c2","blocked_apps":["com.roblox.client"],"schedule":[{"days":[5,6],"start":"21:00","end":"08:00"}],
            "screen_lock_pin":"1111","allowed_apps":["org.telegram.messenger"],"settings_pin":"2222"}""")
        open()
        assertTrue(b.childChips.chip("Миша").isChecked)
        click(b.childChips.chip("Лена"))
        assertTrue(b.chipGroupApps.chip("Roblox").isChecked)
        assertEquals(View.GONE, b.chipGroupApps.chip("Telegram").visibility)
        assertEquals("org.telegram.messenger", (b.chipGroupBlocked.getChildAt(0) as Chip).text.toString())
        assertEquals("1111" to "2222", b.pinInput.text.toString() to b.settingsPinInput.text.toString())
        assertEquals(View.VISIBLE, b.scheduleContainer.visibility)
        assertEquals(listOf(false, false, false, false, false, true, true), listOf(b.mondaySwitch, b.tuesdaySwitch, b.wednesdaySwitch, b.thursdaySwitch, b.fridaySwitch, b.saturdaySwitch, b.sundaySwitch).map { it.isChecked })
        assertEquals("21:00", b.startTimeField.text.toString())

        click(b.childChips.chip("Миша"))
        assertFalse(b.scheduleSwitch.isChecked)
        assertEquals("", b.pinInput.text.toString())
        click(b.chipGroupApps.chip("TikTok"))
        b.packageInput.setText("com.example.game"); click(b.btnSync)
        assertEquals("Добавлено: com.example.game", toast)
        click(b.btnPayBilling) // nothing uploaded yet: the phone is asked, then polled
        assertEquals("Заблокировать приложения", title)
        assertEquals(listOf("Roblox", "WhatsApp", "Chrome"), items())
        pick(1); button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(b.chipGroupApps.chip("WhatsApp").isChecked)
        click(b.btnSchedule)
        assertEquals(listOf("Chrome", "Roblox", "WhatsApp"), items())
        pick(0); button(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Chrome"), (0 until b.chipGroupBlocked.childCount).map { (b.chipGroupBlocked.getChildAt(it) as Chip).text.toString() })
        click(b.scheduleSwitch)
        assertEquals(View.VISIBLE, b.scheduleContainer.visibility)
        click(b.mondaySwitch); click(b.fridaySwitch)
        b.startTimeField.setText("21:30")
        b.pinInput.setText("4321"); b.settingsPinInput.setText("9876")
        click(b.btnBlock)

        assertEquals("Настройки сохранены ✓", toast)
        val sent = json("""{"blocked_apps":["com.zhiliaoapp.musically","com.example.game","com.whatsapp"],"schedule":[{"days":[0,4],"start":"21:30","end":"07:00"}],
            "screen_lock_pin":"4321","allowed_apps":["com.android.chrome"],"settings_pin":"9876"}""")
        assertEquals(sent, puts.single().body)
        assertEquals(sent, JsonObject(stub.restrictions.saved["c1"]!! - "device_id" - "updated_at"))
        assertEquals("3", stub.children[0]["blocked_apps_count"].toString())
    }

    @Test fun usageUnblockAllAndReloadOnPush() {
        open()
        click(b.btnGeozone) // no usage on the server yet: refresh, then polling
        assertTrue(stub.hits.any { it.method == "POST" && it.path.endsWith("c1/apps/refresh") })
        assertEquals("📊 Сегодня • всего 1ч 15м", title)
        assertEquals(listOf("YouTube — 1ч 5м", "WhatsApp — 10м"), items())

        stub.restrictions.saved["c1"] = json("""{"device_id":"c1","blocked_apps":["com.tencent.ig"],"schedule":[]}""")
        Robolectric.setupService(FamilyMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf("type" to "restrictions_changed")))
        settle()
        assertTrue(b.chipGroupApps.chip("PUBG Mobile").isChecked)
        click(b.btnAppInfo)
        assertEquals("Снять блокировку со всех?", title)
        button(DialogInterface.BUTTON_POSITIVE)
        assertFalse(b.chipGroupApps.chip("PUBG Mobile").isChecked)
        assertTrue(f.viewModel.blockedApps.isEmpty())
    }

    @Test fun withoutPaymentTheScreenDimsAndOffersPayment() {
        stub.billing.clear()
        open()
        assertEquals(View.VISIBLE, b.lockOverlay.visibility)
        assertEquals(0.4f, b.btnBlock.alpha)
        click(b.btnBlock)
        assertEquals("Нужна оплата", title)
        button(DialogInterface.BUTTON_POSITIVE)
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(puts.isEmpty())
    }

    @Test fun errorPaths() {
        open()
        b.pinInput.setText("123"); click(b.btnBlock)
        assertEquals("PIN должен быть 4 цифры", b.pinInput.error.toString())
        b.pinInput.setText(""); b.settingsPinInput.setText("12a4"); click(b.btnBlock)
        assertEquals("PIN настроек — 4 цифры или пусто", b.settingsPinInput.error.toString())
        assertTrue(puts.isEmpty())

        stub.billing.clear() // the subscription ended after the screen opened
        click(b.btnGeozone)
        assertEquals("Подписка неактивна — оформите подписку, чтобы видеть статистику", toast)

        stub.children.clear() // the child is gone: reloading fails
        app.sendBroadcast(Intent("md.familyapp.parent.RESTRICTIONS_CHANGED").setPackage(app.packageName))
        settle()
        assertEquals("Не удалось загрузить настройки ребёнка", toast)

        stub.billing["f1"] = billingJson(true, "active")
        open() // no child to select
        assertEquals(0, b.childChips.childCount)
        click(b.btnBlock)
        assertEquals("Сначала выберите ребёнка", toast)
    }
}
