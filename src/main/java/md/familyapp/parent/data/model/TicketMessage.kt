/*
 * Holds one decoded ticket message; from_admin marks messages sent by an admin.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The at field becomes null when the JSON omits it.
 */
@Serializable
data class TicketMessage(
    @SerialName("from_admin") val fromAdmin: Boolean,
    val text: String,
    val at: String? = null,
)
