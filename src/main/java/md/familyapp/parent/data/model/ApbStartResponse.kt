/*
 * Decoded JSON reply in which invoice_id and payment_url must be present; amount, currency and
 * fields fall back to 0.0, an empty string and an empty map.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApbStartResponse(
    @SerialName("invoice_id") val invoiceId: String,
    val amount: Double = 0.0,
    val currency: String = "",
    @SerialName("payment_url") val paymentUrl: String,
    val fields: Map<String, String> = emptyMap()
)
