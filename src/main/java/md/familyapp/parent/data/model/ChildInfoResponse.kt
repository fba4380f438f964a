/*
 * Holds one child's device status as decoded by kotlinx.serialization, with a list of ChildIssue
 * entries nested inside.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChildInfoResponse(
    val id: String,
    val name: String,
    @SerialName("avatar_emoji")   val avatarEmoji: String,
    @SerialName("is_online")      val isOnline: Boolean,
    @SerialName("last_seen_at")   val lastSeenAt: String,
    @SerialName("battery_level")  val batteryLevel: Int?      = null,
    @SerialName("blocked_apps_count") val blockedAppsCount: Int,
    @SerialName("device_model")   val deviceModel: String?    = null,
    @SerialName("location_available") val locationAvailable: Boolean,
    @SerialName("app_version_code") val appVersionCode: Int? = null,
    @SerialName("app_build")        val appBuild: String?    = null,
    @SerialName("update_pending")   val updatePending: Boolean = false,
    @SerialName("update_manual")    val updateManual: Boolean = false,
    val issues: List<ChildIssue> = emptyList(),
    @SerialName("perms_known") val permsKnown: Boolean = false,
)
