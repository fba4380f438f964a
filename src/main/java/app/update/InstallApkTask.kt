/*
 * Starts installing the given APK through AppUpdater and returns any thrown exception instead of
 * propagating it.
 */
package app.update

import java.io.File
import md.familyapp.parent.ui.main.MainActivity

class InstallApkTask(
    private val activity: MainActivity,
    private val apk: File
) {
    /** Возвращает ошибку запуска установки или null. */
    operator fun invoke(): Throwable? {
        return runCatching {
            AppUpdater.installApk(activity.applicationContext, apk)
        }.exceptionOrNull()
    }
}
