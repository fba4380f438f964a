package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ответ на запрос отправки кода */
@Serializable
data class SendCodeResponse(
    val message: String,
    @SerialName("expires_in_seconds")
    val expiresInSeconds: Int,
    val channel: String = "none",
    @SerialName("bot_username")
    val botUsername: String = "",
    @SerialName("sms_available")
    val smsAvailable: Boolean = false
)
