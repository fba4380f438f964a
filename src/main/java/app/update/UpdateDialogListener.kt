package app.update

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.security.DigestInputStream
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import md.familyapp.parent.data.api.apiBaseUrl
import md.familyapp.parent.ui.main.MainActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/** Kind 0 is the update button (download, verify, install), 1 the Later button (skip this version for a day). */
class UpdateDialogListener(private val activity: MainActivity, private val info: UpdateInfo, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 1) {
            // UpdateDialogTask reads these back and stays quiet about this versionCode for 24 hours.
            activity.getSharedPreferences(AppUpdater.PREFS, Context.MODE_PRIVATE).edit()
                .putInt("skipped_code", info.versionCode).putLong("skipped_at", System.currentTimeMillis()).apply()
            return
        }
        activity.lifecycleScope.launch {
            val apk = withContext(Dispatchers.IO) { download() }
            if (apk == null) {
                Toast.makeText(activity, "Не удалось загрузить обновление", Toast.LENGTH_LONG).show()
            } else if (activity.packageManager.canRequestPackageInstalls()) {
                InstallLauncherTask(activity, apk)()
            } else {
                // Без разрешения APK ждёт: пользователь сразу попадает в настройки, по возвращении MainActivity.onResume запустит установку
                AppUpdater.pendingApk = apk
                activity.openInstallSettings()
            }
        }
    }

    /** The APK (its url relative to the base URL unless absolute) in cacheDir, or null when it fails or its size or sha256 differ. */
    private fun download(): File? = runCatching {
        val apk = File(activity.cacheDir, "update.apk")
        val digest = MessageDigest.getInstance("SHA-256")
        val request = Request.Builder().url(apiBaseUrl(activity).toHttpUrl().resolve(info.url)!!).build()
        AppUpdater.http.newCall(request).execute().use { r ->
            check(r.isSuccessful)
            apk.outputStream().use { DigestInputStream(r.body!!.byteStream(), digest).copyTo(it) }
        }
        val sha256 = digest.digest().joinToString("") { "%02x".format(it) }
        apk.takeIf { (info.size <= 0L || it.length() == info.size) && sha256.equals(info.sha256, ignoreCase = true) }
    }.getOrNull()
}
