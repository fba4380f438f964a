/*
 * Holds an invite code decoded from snake_case JSON, with its child slot and lifetime in minutes.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InviteCodeResponse(
    @SerialName("invite_code") val inviteCode: String,
    @SerialName("child_slot") val childSlot: Int,
    @SerialName("expires_in_minutes") val expiresInMinutes: Int
)
