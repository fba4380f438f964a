/*
 * Serializable confirmation result whose card decodes as null when the field is absent.
 */
package md.familyapp.parent.store

import kotlinx.serialization.Serializable

@Serializable data class BindConfirmResult(val card: CardInfo? = null)
