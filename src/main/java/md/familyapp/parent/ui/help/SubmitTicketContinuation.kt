/*
 * Sends a support ticket built from the category, an optional child, the activity's
 * pendingArticleKey and the user's text, then reports the outcome as chat messages in
 * HelpActivity. On success it stores the new ticket id, switches input to reply mode and offers a
 * way back to the topic list. On failure it posts only a message. It must be called from a
 * coroutine.
 */
package md.familyapp.parent.ui.help

import java.util.concurrent.CancellationException
import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.data.model.TicketRequest
import retrofit2.HttpException

/**
 * Every failure becomes a chat message, so nothing is thrown to the caller.
 * Cancellation is no failure: it is passed on.
 */
suspend fun submitTicket(
    activity: HelpActivity,
    category: String,
    child: ChildInfoResponse?,
    description: String
) {
    try {
        val ticket = activity.api.createTicket(
            TicketRequest(
                category,
                child?.id,
                activity.pendingArticleKey,
                description
            )
        )
        // The id is stored before the switch to REPLY mode.
        activity.replyTicketId = ticket.id
        activity.addBotMessage(
            "✅ Обращение №${ticket.id} отправлено. " +
                "Мы ответим как можно скорее — ответ придёт сюда («Мои обращения»), " +
                "уведомлением и в Telegram-бот, если он подключён."
        )
        activity.setInputMode(HelpActivity.InputMode.REPLY)
        activity.addOptionButtons(
            listOf("← Все темы" to { activity.showTopicPicker() })
        )
    } catch (e: HttpException) {
        // Only a 400 response shows the server's own text; every other status gets the generic
        // message.
        val msg = when (e.code()) {
            400 -> {
                // Бэк возвращает {"detail": "..."} — вытаскиваем и показываем как есть.
                val body = e.response()?.errorBody()?.string() ?: ""
                // Takes the first "detail" string value. For {"detail": "Too short"} this shows
                // "Не удалось отправить: Too short". The capture stops at the first quote mark,
                // and an empty or missing value falls back to "проверьте текст".
                val detail = Regex("\"detail\"\\s*:\\s*\"([^\"]+)\"").find(body)?.groupValues?.get(1)
                    ?: "проверьте текст"
                "Не удалось отправить: $detail"
            }
            else -> "Не удалось отправить обращение. Проверьте интернет и попробуйте ещё раз."
        }
        activity.addBotMessage(msg)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        activity.addBotMessage(
            "Не удалось отправить обращение. Проверьте интернет и попробуйте ещё раз."
        )
    }
}
