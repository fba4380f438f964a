/*
 * Serializable card details where every field has a default, so absent keys still decode.
 */
package md.familyapp.parent.store

import kotlinx.serialization.Serializable

@Serializable
data class CardInfo(
    val last4: String = "",
    val pan: String = "",
    val bank: String = "",
    val phone: String = "",
    val test: Boolean = false
)
