package md.familyapp.parent.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Включить или выключить автопродление продукта. */
@Serializable
data class AutopayBody(
    @SerialName("product_code") val productCode: String,
    val enabled: Boolean,
)
