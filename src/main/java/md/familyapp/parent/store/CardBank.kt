/*
 * Serializable bank pairing whose code and name have no defaults, so decoding requires both.
 */
package md.familyapp.parent.store

import kotlinx.serialization.Serializable

@Serializable
data class CardBank(
    val code: String,
    val name: String
)
