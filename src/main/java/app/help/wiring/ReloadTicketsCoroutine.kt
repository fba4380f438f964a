/*
 * Suspending wrapper that reloads the help screen's support tickets.
 */
package app.help.wiring

import md.familyapp.parent.ui.help.HelpActivity

suspend fun reloadTickets(activity: HelpActivity) {
    activity.loadTickets()
}
