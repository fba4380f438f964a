/*
 * Loads the initial data first, then opens tickets if the intent's open_tickets extra is true,
 * otherwise greets the user and lists categories.
 */
package app.help.wiring

import md.familyapp.parent.ui.help.HelpActivity

suspend fun startHelp(activity: HelpActivity) {
    activity.loadInitialData()
    if (activity.intent.getBooleanExtra("open_tickets", false)) activity.loadTickets()
    else {
        activity.addBotMessage("Здравствуйте! Я помогу разобраться. Выберите тему или напишите вопрос своими словами внизу.")
        activity.showCategories()
    }
}
