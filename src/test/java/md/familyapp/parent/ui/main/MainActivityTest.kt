package md.familyapp.parent.ui.main

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import android.content.DialogInterface
import android.os.Looper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import md.familyapp.parent.FamilyApp
import md.familyapp.parent.R
import md.familyapp.parent.service.FamilyMessagingService
import md.familyapp.parent.service.LocationWsService
import md.familyapp.parent.ui.help.HelpActivity
import md.familyapp.parent.ui.map.MapFragment
import md.familyapp.parent.ui.onboarding.OnboardingActivity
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
import stub.StubBackend
import testing.startSignedIn
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val stub = StubBackend()
    private val app get() = RuntimeEnvironment.getApplication() as FamilyApp

    @Before fun start() {
        stub.startSignedIn(familyId = "f1")
    }

    @After fun stop() = stub.shutdown()

    @Test fun opensTabsStartsSocketAndFollowsNotificationExtras() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = controller.get()
        val nav = a.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.navView)
        assertEquals(listOf("Карта", "Дети", "Ограничения", "Профиль"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment is MapFragment)
        val ws = shadowOf(app).nextStartedService
        assertEquals(LocationWsService::class.java.name, ws.component!!.className)
        assertEquals("ws_start" to "f1", ws.action to ws.getStringExtra("family_id"))

        nav.selectedItemId = R.id.childrenFragment
        controller.newIntent(Intent().putExtra("open_map", true))
        assertEquals(R.id.liveMapFragment, nav.selectedItemId)

        controller.newIntent(Intent().putExtra("type", "support_reply"))
        val help = shadowOf(a).nextStartedActivity
        assertEquals(HelpActivity::class.java.name, help.component!!.className)
        assertTrue(help.getBooleanExtra("open_tickets", false))

        val fab = generateSequence(listOf(a.window.decorView)) { vs -> vs.flatMap { (it as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<FloatingActionButton>().single()
        fab.performClick()
        assertEquals(HelpActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun aSupportReplyPushOpensTicketsThroughTheLauncher() {
        Robolectric.setupService(FamilyMessagingService::class.java)
            .onMessageReceived(RemoteMessage(mapOf("type" to "support_reply"), RemoteMessage.Notification("Ответ поддержки", "Мы ответили на ваше обращение")))
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Ответ поддержки", n.extras.getString(Notification.EXTRA_TITLE))
        n.contentIntent.send()
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, launch.component!!.className)
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, launch).setup().get() // signed in: on to the main screen
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(onboarding).nextStartedActivity).setup().get()
        val help = shadowOf(main).nextStartedActivity
        assertEquals(HelpActivity::class.java.name, help.component!!.className)
        assertTrue(help.getBooleanExtra("open_tickets", false))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun smsSignInSuggestsTelegramUnlessLinked() {
        stub.users.values.single().telegram = false
        val a = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("suggest_telegram", true)).setup().get()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val d = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://t.me/familyapp_stub_bot?start=link", shadowOf(a).nextStartedActivity.data.toString())
    }
}
