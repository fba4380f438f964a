/*
 * Serializable request body carrying a single product code, written to JSON under the key
 * product_code.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApbStartRequest(
    @SerialName("product_code") val productCode: String
)
