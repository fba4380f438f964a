package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Restrictions ──────────────────────────────────────

@Serializable
data class RestrictionsUpdateRequest(
    @SerialName("blocked_apps") val blockedApps: List<String>,
    val schedule: List<ScheduleSlot>,
    @SerialName("screen_lock_pin") val screenLockPin: String? = null,
    @SerialName("allowed_apps") val allowedApps: List<String>? = null,
    @SerialName("settings_pin") val settingsPin: String? = null,
)
