/*
 * Charge outcome decoded from JSON; absent keys fall back to false and empty strings.
 */
package md.familyapp.parent.store

import kotlinx.serialization.Serializable

@Serializable
data class ChargeResult(
    val ok: Boolean = false,
    val status: String = "",
    val message: String = "",
)
