/*
 * Builds the JSON body that opens a ticket, mapping its fields to snake_case keys.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only text is required; the null defaults are left out when encoding unless the Json
 * configuration encodes defaults.
 */
@Serializable
data class TicketRequest(
    val category: String? = null,
    @SerialName("device_id") val deviceId: String? = null,
    @SerialName("article_key") val articleKey: String? = null,
    val text: String,
    @SerialName("app_info") val appInfo: String? = null,
)
