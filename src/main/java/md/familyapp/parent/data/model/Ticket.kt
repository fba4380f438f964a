/*
 * Holds a ticket and its messages; absent unread or messages keys decode as false or empty.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Ticket(
    val id: Long,
    val status: String,
    val unread: Boolean = false,
    val messages: List<TicketMessage> = emptyList(),
)
