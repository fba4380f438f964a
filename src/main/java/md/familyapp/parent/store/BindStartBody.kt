package md.familyapp.parent.store

import kotlinx.serialization.Serializable

/**
 * consent has no default and must be passed explicitly. With default Json settings, source is left
 * out when it equals "app".
 */
@Serializable data class BindStartBody(
    val institute: String,
    val last4: String,
    val phone: String,
    /** Согласие на обработку ПДн: отправляется с заявкой на привязку. */
    val consent: Boolean,
    /** Канал привязки, по умолчанию "app". */
    val source: String = "app",
) {
    /** Согласие здесь всегда выставлено. */
    constructor(institute: String, last4: String, phone: String)
        : this(institute, last4, phone, consent = true, source = "app")
}
