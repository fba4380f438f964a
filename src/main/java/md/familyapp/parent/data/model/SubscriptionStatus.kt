/*
 * Holds a subscription state decoded from snake_case JSON; only status is required.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing optional keys decode as null, so callers must null-check them.
 */
@Serializable
data class SubscriptionStatus(
    val status: String,
    @SerialName("trial_ends_at") val trialEndsAt: String? = null,
    @SerialName("current_period_end") val currentPeriodEnd: String? = null,
    @SerialName("payment_source") val paymentSource: String? = null,
    @SerialName("days_left") val daysLeft: Int? = null,
    @SerialName("amount_mdl") val amountMdl: Int? = null,
)
