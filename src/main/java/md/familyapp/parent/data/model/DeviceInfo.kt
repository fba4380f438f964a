/*
 * Describes one device as decoded from JSON, with snake_case keys mapped by SerialName.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Id, name, online flag and last-seen text are required; device_model and avatar_emoji become null
 * when missing.
 */
@Serializable
data class DeviceInfo(
    val id: String,
    val name: String,
    @SerialName("is_online") val isOnline: Boolean,
    @SerialName("last_seen_at") val lastSeenAt: String,
    @SerialName("device_model") val deviceModel: String? = null,
    @SerialName("avatar_emoji") val avatarEmoji: String? = null
)
