/*
 * Serializes the request body that posts a message, carrying only its text.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TicketMessageRequest(val text: String)
