package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Один платный пакет. */
@Serializable
data class BillingProduct(
    val code: String,
    val kind: String,
    val title: String,
    val description: String,
    @SerialName("google_sku") val googleSku: String? = null,
    @SerialName("google_type") val googleType: String? = null,
    @SerialName("price_usd") val priceUsd: Double = 0.0,
    @SerialName("price_apb") val priceApb: Double? = null,
    val minutes: Int? = null,
    val days: Int? = null,
)
