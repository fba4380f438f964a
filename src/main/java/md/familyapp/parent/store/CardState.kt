/*
 * Serializable snapshot of card state: availability flags, an optional card, lists of autopay
 * items, products, banks and charges, and an optional pending bind entry.
 */
package md.familyapp.parent.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CardState(
    val available: Boolean = false,
    val reason: String? = null,
    @SerialName("test_mode") val testMode: Boolean = false,
    @SerialName("mock_code") val mockCode: String? = null,
    val card: CardInfo? = null,
    val autopay: List<AutopayItem> = emptyList(),
    val products: List<CardProduct> = emptyList(),
    val banks: List<CardBank> = emptyList(),
    @SerialName("account_phone8") val accountPhone8: String = "",
    @SerialName("consent_text") val consentText: String = "",
    val charges: List<CardChargeItem> = emptyList(),
    @SerialName("bind_pending") val bindPending: BindPending? = null,
)
