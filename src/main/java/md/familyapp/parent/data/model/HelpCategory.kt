/*
 * Serializable help category made of a key and a title, both of which must be present when
 * decoding.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class HelpCategory(
    val key: String,
    val title: String,
)
