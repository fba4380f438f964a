package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

/**
 * Only diag may be absent; missing key, cat, q or a fails decoding.
 */
@Serializable
data class HelpArticle(
    val key: String,
    val cat: String,
    val q: String,
    val a: String,
    val diag: String? = null,
)
