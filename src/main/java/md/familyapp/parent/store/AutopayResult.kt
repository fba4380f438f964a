/*
 * Serializable autopay result; omitted fields decode as disabled with an empty message.
 */
package md.familyapp.parent.store

import kotlinx.serialization.Serializable

@Serializable
data class AutopayResult(val enabled: Boolean = false, val message: String = "")
