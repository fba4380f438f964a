package app.help.wiring

import md.familyapp.parent.data.model.TicketMessageRequest
import md.familyapp.parent.ui.help.HelpActivity

/** Adds the parent's reply to a ticket, then shows the tickets again with it. */
suspend fun sendTicketMessage(activity: HelpActivity, ticketId: Long, text: String) {
    try {
        activity.api.sendTicketMessage(ticketId, TicketMessageRequest(text))
    } catch (e: Exception) {
        activity.addBotMessage("Не удалось отправить ответ. Проверьте интернет и попробуйте ещё раз.")
        return
    }
    activity.addBotMessage("✅ Ответ добавлен в обращение №$ticketId.")
    reloadTickets(activity)
}
