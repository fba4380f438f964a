/*
 * Serializable verification reply in which every field has a default, so absent keys decode to an
 * empty status or to null.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GoogleVerifyResponse(
    val status: String = "",
    @SerialName("seconds_left") val secondsLeft: Int? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)
