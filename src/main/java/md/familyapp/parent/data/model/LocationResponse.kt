/*
 * Holds a device's reported position, online state and record time from snake_case JSON; only
 * accuracy and battery level may be absent, becoming null.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LocationResponse(
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_name") val deviceName: String,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float? = null,
    @SerialName("battery_level") val batteryLevel: Int? = null,
    @SerialName("recorded_at") val recordedAt: String,
    @SerialName("is_online") val isOnline: Boolean
)
