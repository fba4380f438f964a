/*
 * Serializable request body holding one code string; with no default, decoding requires it.
 */
package md.familyapp.parent.store

import kotlinx.serialization.Serializable

@Serializable data class BindConfirmBody(val code: String)
