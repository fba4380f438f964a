package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A safe zone of a child. Also the body that creates (id left out) or updates a zone.
 */
@Serializable
data class GeofenceResponse(
    val id: String = "",
    val name: String,
    val latitude: Double,
    val longitude: Double,
    @SerialName("radius_meters") val radiusMeters: Double,
    @SerialName("zone_type") val zoneType: String,
    val icon: String,
)
