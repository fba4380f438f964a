/*
 * Runs the phone diagnosis for the given child and issue key, and only after it returns shows the
 * article's feedback prompt.
 */
package app.help.wiring

import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.data.model.HelpArticle
import md.familyapp.parent.ui.help.HelpActivity

suspend fun openArticle(
    activity: HelpActivity,
    ci: ChildInfoResponse,
    issueKey: String,
    article: HelpArticle,
) {
    activity.diagnosePhone(ci, issueKey)
    activity.showArticleFeedback(article)
}
