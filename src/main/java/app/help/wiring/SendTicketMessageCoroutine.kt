package app.help.wiring

import md.familyapp.parent.ui.help.HelpActivity

suspend fun sendTicketMessage(activity: HelpActivity, ticketId: Long, text: String): Unit = TODO("J10")
