/*
 * Fetches update info on the IO dispatcher and shows an update dialog on the activity when a newer
 * build exists. The shared AppUpdater.checkInProgress flag is cleared even if the fetch throws. An
 * optional update is not offered again for a day after the user postpones it, while a mandatory
 * one cannot be cancelled and has no "Later" button.
 */
package app.update

import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import md.familyapp.parent.ui.main.MainActivity

class UpdateDialogTask(
    private val prefs: SharedPreferences,
    private val now: Long,
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        val info = try {
            withContext(Dispatchers.IO) { AppUpdater.fetchUpdateInfo() }
        } finally {
            AppUpdater.checkInProgress = false
        }
        // 31 — код установленной сборки
        if (info != null && info.versionCode > 31) {
            // For example, minVersionCode 32 forces the update, while 31 leaves it optional.
            val mandatory = info.minVersionCode > 31
            if (!mandatory) {
                // Отложенную версию не предлагаем повторно в течение суток
                val skippedCode = prefs.getInt("skipped_code", 0)
                val skippedAt = prefs.getLong("skipped_at", 0L)
                // Missing preferences give code 0, which never equals a newer versionCode, so
                // nothing is suppressed.
                if (skippedCode == info.versionCode && now - skippedAt < 86400000L) {
                    return
                }
            }
            // Skips the dialog if the activity finished or was destroyed while the fetch ran.
            if (!activity.isFinishing && !activity.isDestroyed) {
                // Converts bytes to megabytes with one decimal, so 5242880 gives 5.0, and leaves
                // the size out when it is 0 or less.
                val size = if (info.size > 0L) String.format(" (%.1f МБ)", info.size / 1048576.0) else ""
                val message = StringBuilder()
                message.append("Доступна версия " + info.versionName + size + ". У вас 1.0.29-direct.")
                val notes = info.notes
                if (!notes.isBlank()) {
                    message.append("\n\nЧто нового:\n" + notes)
                }
                if (mandatory) {
                    message.append("\n\nЭто обновление обязательно: без него приложение может работать неправильно.")
                }
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Обновление «Семья и Я»")
                builder.setMessage(message.toString())
                builder.setCancelable(!mandatory)
                builder.setPositiveButton("Обновить", UpdateDialogListener(activity, info, 0))
                if (!mandatory) {
                    builder.setNegativeButton("Позже", UpdateDialogListener(activity, info, 1))
                }
                builder.show()
            }
        }
    }
}
