/*
 * Decodes a response that holds a list of tickets.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

/**
 * A missing tickets key yields an empty list rather than a decoding error.
 */
@Serializable
data class TicketsResponse(val tickets: List<Ticket> = emptyList())
