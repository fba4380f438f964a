package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

/** Код входа для номера; a null name (none typed) is left out of the body. */
@Serializable
data class VerifyCodeRequest(
    val phone: String,
    val code: String,
    val name: String? = null,
)
