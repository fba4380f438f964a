/*
 * Serializable help entry that maps the short JSON keys key, q and a onto id, title and content,
 * while diag may be absent.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HelpArticle(
    @SerialName("key") val id: String,
    val cat: String,
    @SerialName("q") val title: String,
    @SerialName("a") val content: String,
    val diag: String? = null,
)
