/*
 * Serializable route payload whose fields all have defaults, so JSON missing any key still
 * decodes.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RouteResponse(
    val v: Int = 0,
    val trips: List<RouteTrip> = emptyList(),
    val points: Int = 0,
    val last: RoutePoint? = null,
    val marker: RoutePoint? = null,
)
