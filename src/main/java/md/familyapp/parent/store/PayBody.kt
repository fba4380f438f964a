/*
 * Serializable body with one required field, stored in JSON under the key product_code.
 */
package md.familyapp.parent.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PayBody(
    @SerialName("product_code") val productCode: String,
)
