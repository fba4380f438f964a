/*
 * Decoded product catalogue together with its payment methods, read from the JSON key
 * payment_methods into providers.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both lists default to empty, so a body that lacks either key still decodes.
 */
@Serializable
data class ProductsResponse(
    @SerialName("payment_methods") val providers: List<String> = emptyList(),
    val products: List<BillingProduct> = emptyList(),
)
