package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Интервал геолокации ребёнка в секундах. */
@Serializable
data class TrackingIntervalRequest(@SerialName("interval_sec") val intervalSec: Int)
