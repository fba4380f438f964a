/*
 * Serializable charge record in which every field has a default, so missing keys still decode, and
 * JSON "status_text" maps to statusText.
 */
package md.familyapp.parent.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CardChargeItem(
    val date: String? = null,
    val title: String = "",
    val amount: Double = 0.0,
    @SerialName("status_text") val statusText: String = "",
    val error: String? = null
)
