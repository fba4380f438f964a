/*
 * Minimal JSON result; ok defaults to true, so an empty object decodes with ok set to true.
 */
package md.familyapp.parent.store

import kotlinx.serialization.Serializable

@Serializable
data class OkResult(val ok: Boolean = true)
