/*
 * Fetches the Telegram link status, then writes it into a button label and into the caller's Ref
 * holder for the bot username.
 */
package app.profile

import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.Ref
import md.familyapp.parent.ui.profile.ProfileFragment

internal suspend fun telegramStatusLoader(
    fragment: ProfileFragment,
    botUsername: Ref.ObjectRef<String>,
    telegramStatus: MaterialButton
) {
    try {
        val status = fragment.apiService.telegramStatus()
        // The fragment is checked after the suspend call, because it may have detached while the
        // request was pending.
        if (!fragment.isAdded) return
        // An empty username keeps the holder's previous value.
        if (status.botUsername.isNotEmpty()) {
            botUsername.element = status.botUsername
        }
        telegramStatus.text = if (status.linked) {
            "📲 Telegram-бот: подключён ✓"
        } else {
            "📲 Подключить Telegram-бот" +
                " (коды входа, чеки, поддержка)"
        }
    } catch (_: Exception) { /* тихо */ }
}
