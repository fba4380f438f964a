package md.familyapp.parent.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only product_code is required; a missing title or enabled decodes as empty or off.
 */
@Serializable
data class AutopayItem(
    @SerialName("product_code") val productCode: String,
    val title: String = "",
    val enabled: Boolean = false,
)
