package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Одна поездка маршрута: список точек `coords` и время начала/конца.
 */
@Serializable
data class RouteTrip(
    val coords: List<List<Double>> = emptyList(),
    @SerialName("start_ts") val startTs: String? = null,
    @SerialName("end_ts") val endTs: String? = null,
    val start: List<Double>? = null,
    val end: List<Double>? = null
)
