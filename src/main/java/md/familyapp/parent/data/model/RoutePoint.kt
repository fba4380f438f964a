/*
 * Serializable latitude and longitude pair; the timestamp defaults to null when its key is absent.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RoutePoint(
    val lat: Double,
    val lon: Double,
    val ts: String? = null,
)
