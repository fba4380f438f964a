/*
 * Decoded restriction set for one device: blocked apps, schedule slots, an allowed-app list,
 * optional screen lock and settings PINs, and an update stamp.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only deviceId, blockedApps and schedules must be present in JSON, with schedule mapping to
 * schedules. Missing PINs become null, allowedApps becomes empty and updatedAt becomes an empty
 * string, which the one-argument constructor also relies on.
 */
@Serializable
data class RestrictionsResponse(
    @SerialName("device_id")       val deviceId: String,
    @SerialName("blocked_apps")    val blockedApps: List<String>,
    @SerialName("schedule")        val schedules: List<ScheduleSlot>,
    // ── Блокування екрану ───────────────────────────────────────────────────
    @SerialName("screen_lock_pin")        val screenLockPin: String? = null,
    // ── Список дозволених програм (whitelist) ────────────────────────────────
    @SerialName("allowed_apps")    val allowedApps: List<String> = emptyList(),
    // ── PIN з'єднання/налаштувань ───────────────────────────────────────────
    @SerialName("settings_pin")    val settingsPin: String? = null,
    @SerialName("updated_at")      val updatedAt: String = "",
) {
    // Зручний вспоміжний конструктор для створення порожніх/початкових обмежень.
    constructor(deviceId: String) : this(deviceId, emptyList(), emptyList())
}
