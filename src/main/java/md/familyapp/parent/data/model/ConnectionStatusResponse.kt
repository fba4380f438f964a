/*
 * Holds a connection-status reply decoded from JSON; every property has a default.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys leave status as "ok" and the ages and battery as null.
 */
@Serializable
data class ConnectionStatusResponse(
    val status: String = "ok",
    val message: String = "",
    @SerialName("seen_age_sec") val seenAgeSec: Int? = null,
    @SerialName("location_age_sec") val locationAgeSec: Int? = null,
    val battery: Int? = null,
)
