package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

/** Запрос на отправку кода */
@Serializable
data class SendCodeRequest(val phone: String)
