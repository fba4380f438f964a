/*
 * Starts the APK install on the IO dispatcher. Back on the caller's dispatcher, it logs a warning
 * and shows a long toast with the message of any returned error.
 */
package app.update

import android.util.Log
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import md.familyapp.parent.ui.main.MainActivity

class InstallLauncherTask(
    private val activity: MainActivity,
    private val apk: File
) {
    suspend operator fun invoke() {
        val error = withContext(Dispatchers.IO) { InstallApkTask(activity, apk)() }
        if (error != null) {
            Log.w("AppUpdater", "Установка не запустилась", error)
            Toast.makeText(activity, "Не удалось начать установку: " + error.message, Toast.LENGTH_LONG).show()
        }
    }
}
