/*
 * One timestamped position; speed, bat and acc become null when absent from the JSON.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LocationHistoryPoint(
    val lat: Double,
    val lon: Double,
    val ts: String,
    val speed: Float? = null,
    val bat: Int? = null,
    val acc: Float? = null,
)
