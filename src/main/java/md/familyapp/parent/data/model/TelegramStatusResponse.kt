/*
 * Tells whether Telegram is linked, with defaults filling any key absent from JSON.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramStatusResponse(
    val linked: Boolean = false,
    @SerialName("bot_username") val botUsername: String = "ExampleHelper"
)
