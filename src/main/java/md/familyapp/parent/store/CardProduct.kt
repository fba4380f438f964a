/*
 * Serializable product where only code is required; title, description, price and kind fall back
 * to defaults.
 */
package md.familyapp.parent.store

import kotlinx.serialization.Serializable

@Serializable
data class CardProduct(
    val code: String,
    val title: String = "",
    val description: String = "",
    val price: Double = 0.0,
    val kind: String = ""
)
