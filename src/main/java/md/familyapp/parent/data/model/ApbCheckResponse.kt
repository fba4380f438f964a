/*
 * Decoded JSON payload with one status field, which falls back to an empty string when the key is
 * absent.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ApbCheckResponse(
    val status: String = ""
)
