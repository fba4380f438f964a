/*
 * Decoded reply for a QR payment: base64 image data, payment id, amount in MDL, description and
 * expiry as text.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any key is missing.
 */
@Serializable
data class QRPaymentResponse(
    @SerialName("qr_image_base64") val qrImageBase64: String, // base64 дані QR зображення
    @SerialName("payment_id")      val paymentId: String,
    @SerialName("amount_mdl")      val amountMdl: Int,
    @SerialName("description")     val description: String,
    @SerialName("expires_at")      val expiresAt: String,
)
