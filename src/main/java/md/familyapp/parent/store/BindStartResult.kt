package md.familyapp.parent.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ответ на запуск привязки: куда ушёл код и (необязательно) эхо кода. */
@Serializable
data class BindStartResult(
    @SerialName("sent_to") val sentTo: String = "",
    @SerialName("mock_code") val mockCode: String? = null,
)
