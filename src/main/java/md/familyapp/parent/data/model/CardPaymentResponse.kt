package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Ответ на создание оплаты картой: URL формы оплаты + payment_id.
 */
@Serializable
data class CardPaymentResponse(
    @SerialName("redirect_url") val redirectUrl: String,
    @SerialName("payment_id") val paymentId: String,
)
