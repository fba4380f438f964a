package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Что сейчас оплачено и сколько аудио осталось.
 */
@Serializable
data class BillingStatusResponse(
    @SerialName("features_active") val featuresActive: Boolean = false,
    @SerialName("features_until") val featuresUntil: String? = null,
    @SerialName("audio_unlimited") val soundUnlimited: Boolean = false,
    @SerialName("audio_unlimited_until") val soundUntil: String? = null,
    @SerialName("audio_seconds_left") val audioSecondsLeft: Int = 0,
    @SerialName("audio_minutes_left") val minutesRemaining: Double = 0.0,
    @SerialName("billing_status") val billingStatus: String = "",
)
