/*
 * Reports whether an article helped; any exception from the request is swallowed and the response
 * ignored.
 */
package app.help.wiring

import md.familyapp.parent.data.model.HelpFeedbackRequest
import md.familyapp.parent.ui.help.HelpActivity

suspend fun sendFeedback(activity: HelpActivity, articleId: String, helpful: Boolean) {
    try { activity.api.helpFeedback(HelpFeedbackRequest(articleId, helpful)) } catch (_: Exception) { }
}
