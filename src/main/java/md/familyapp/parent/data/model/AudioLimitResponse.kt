/*
 * Holds an audio time-limit status decoded from snake_case JSON; every field has a default, so
 * missing keys decode to false, zero or an empty string.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AudioLimitResponse(
    @SerialName("unlimited") val unlimited: Boolean = false,
    @SerialName("remaining_sec") val remainingSec: Int = 0,
    @SerialName("seconds_left") val secondsLeft: Int = 0,
    @SerialName("minutes_left") val minutesLeft: Double = 0.0,
    @SerialName("active") val active: Boolean = false,
    @SerialName("forced_stop") val forcedStop: Boolean = false,
    @SerialName("status") val status: String = "",
    @SerialName("command") val command: String = "",
) {
    /**
     * Returns a new instance with both countdown fields replaced and every other field kept,
     * leaving the receiver unchanged.
     */
    fun copyWithSeconds(remainingSec: Int, secondsLeft: Int) =
        copy(remainingSec = remainingSec, secondsLeft = secondsLeft)
}
