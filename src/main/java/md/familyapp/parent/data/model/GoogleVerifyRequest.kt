/*
 * Serializable request body carrying a product code and purchase token under snake_case JSON keys.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GoogleVerifyRequest(
    @SerialName("product_code") val productCode: String,
    @SerialName("purchase_token") val purchaseToken: String,
)
