/*
 * Holds one child's daily summary, decoded from JSON with kotlinx.serialization, which maps
 * snake_case keys onto these properties.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without defaults must be present or decoding fails; last_location_time and battery_level
 * may be missing and then become null.
 */
@Serializable
data class ChildStatsResponse(
    @SerialName("child_id") val childId: String,
    @SerialName("child_name") val childName: String,
    @SerialName("total_locations_today") val totalLocationsToday: Int,
    @SerialName("distance_today_km") val distanceTodayKm: Double,
    @SerialName("blocked_attempts_today") val blockedAttemptsToday: Int,
    @SerialName("last_location_time") val lastLocationTime: String? = null,
    @SerialName("battery_level") val batteryLevel: Int? = null
)
