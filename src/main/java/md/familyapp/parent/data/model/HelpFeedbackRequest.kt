package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Помогла ли статья помощи. */
@Serializable
data class HelpFeedbackRequest(
    @SerialName("article_key") val articleKey: String,
    val helpful: Boolean,
)
