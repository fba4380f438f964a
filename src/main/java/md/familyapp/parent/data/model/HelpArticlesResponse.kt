/*
 * Serializable help payload whose two lists default to empty, so missing keys still decode.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class HelpArticlesResponse(
    val categories: List<HelpCategory> = emptyList(),
    val articles: List<HelpArticle> = emptyList(),
)
