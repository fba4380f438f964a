/*
 * Reads a new ticket's id; status defaults to open when absent.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TicketCreated(val id: Long, val status: String = "open")
