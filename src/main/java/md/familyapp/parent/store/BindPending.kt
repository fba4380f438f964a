package md.familyapp.parent.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Состояние ожидания кода: куда ушёл и для какой карты (последние 4 цифры). */
@Serializable
data class BindPending(
    @SerialName("sent_to") val sentTo: String = "",
    val last4: String = "",
)
