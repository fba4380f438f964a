package app.update

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import md.familyapp.parent.FamilyApp
import md.familyapp.parent.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import testing.startSignedIn
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class AppUpdaterTest {
    private val stub = StubBackend()
    private val app get() = RuntimeEnvironment.getApplication() as FamilyApp

    @Before fun start() {
        stub.startSignedIn()
        stub.updateCode = 32
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // FileProvider keeps each authority's roots in a static cache, but every test has its own cacheDir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        AppUpdater.pendingApk = null
        AppUpdater.checkInProgress = false
    }

    @After fun stop() = stub.shutdown()

    /** Opens MainActivity and waits for its update dialog. */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().also { waitUntil { ShadowDialog.getLatestDialog() != null } }

    private val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun click(which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertInstallerStarted() {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", intent.action to intent.type)
        assertEquals("content://md.familyapp.parent.fileprovider/update/update.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test fun offersTheUpdateAndLaterSilencesItForADay() {
        val controller = open()
        assertEquals("Доступна версия 1.0.30-direct (1.5 МБ). У вас 1.0.29-direct.\n\nЧто нового:\nИсправления и улучшения",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(shadowOf(dialog).isCancelable)
        click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(32, app.getSharedPreferences("app_update", Context.MODE_PRIVATE).getInt("skipped_code", 0))

        val skipped = dialog
        controller.pause().resume()
        waitUntil { stub.hits.count { it.path.endsWith("update/info") } == 2 && !AppUpdater.checkInProgress }
        assertSame(skipped, ShadowDialog.getLatestDialog())
        assertFalse(skipped.isShowing)
    }

    @Test fun aMandatoryUpdateIgnoresTheSkipAndCannotBeDismissed() {
        stub.updateMinCode = 32
        app.getSharedPreferences("app_update", Context.MODE_PRIVATE).edit()
            .putInt("skipped_code", 32).putLong("skipped_at", System.currentTimeMillis()).apply()
        open()
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.endsWith("Это обновление обязательно: без него приложение может работать неправильно."))
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }

    @Test fun updateDownloadsVerifiesAndStartsTheInstaller() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        open()
        click(DialogInterface.BUTTON_POSITIVE)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertInstallerStarted()
        assertTrue(stub.apk.contentEquals(java.io.File(app.cacheDir, "update.apk").readBytes()))
    }

    @Test fun withoutThePermissionTheApkWaitsInTheSettingsAndResumeInstalls() {
        val controller = open()
        click(DialogInterface.BUTTON_POSITIVE)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES to "package:md.familyapp.parent", settings.action to settings.data.toString())
        assertTrue(AppUpdater.pendingApk!!.exists())

        controller.pause().resume() // back without the permission: a dialog leads there again
        assertEquals("Разрешите установку обновления", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        controller.pause().resume()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertInstallerStarted()
        assertNull(AppUpdater.pendingApk)
    }

    @Test fun aShaMismatchIsRefused() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        open()
        stub.apk = ByteArray(stub.apk.size)
        click(DialogInterface.BUTTON_POSITIVE)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Не удалось загрузить обновление", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertNull(AppUpdater.pendingApk)
    }
}
