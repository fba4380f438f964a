/*
 * One click listener serves several help-screen buttons, choosing its behavior from the kind fixed
 * at construction, where any value other than 0 or 1 acts as send. Sending reads and clears the
 * activity's input field, echoes the text as a user message, then routes it by the activity's
 * current inputMode. Search scores the activity's articles locally, new tickets go to
 * sendSupportMessage, and replies use the activity's replyTicketId.
 */
package app.help.wiring

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import md.familyapp.parent.ui.help.HelpActivity

/**
 * Обработчик нажатий экрана помощи: 0 — назад, 1 — обращения, 2 — отправка введённого текста.
 */
class HelpClickListener(
    private val activity: HelpActivity,
    private val kind: Int,
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (kind) {
            0 -> { activity.finish() }
            1 -> activity.lifecycleScope.launch { activity.loadTickets() }
            else -> {
                val text = activity.input.text.toString().trim()
                // Blank or whitespace-only input does nothing and leaves the field as it is.
                if (text.isEmpty()) return
                activity.input.setText("")
                activity.addUserMessage(text)
                when (activity.inputMode) {
                    HelpActivity.InputMode.SEARCH -> {
                        // простой поиск по статьям
                        val words = text.lowercase().split("[^\\p{L}\\p{N}]+".toRegex()).filter { it.length >= 3 }.map { it.take(5) }.distinct()
                        // Scoring is a plain substring count over lowercased title and content;
                        // only articles with a positive score are kept, the highest five first.
                        val scored = activity.articles.map { art ->
                            val t = art.title.lowercase(); val c = art.content.lowercase()
                            var s = 0
                            // A title hit weighs 3 and a content hit 1, so a word found in both
                            // adds 4, and two words found only in titles give 6.
                            for (w in words) { if (t.contains(w)) s += 3; if (c.contains(w)) s += 1 }
                            art to s
                        }.filter { it.second > 0 }.sortedByDescending { it.second }.take(5)
                        if (scored.isEmpty()) {
                            activity.addBotMessage("Не нашёл готового ответа. Отправить этот вопрос в поддержку?")
                            // With no match, the user is offered to send the question to support
                            // or to go back to all topics.
                            activity.addOptionButtons(listOf("✍️ Да, отправить в поддержку" to HelpTextAction(activity, text, 1), "← Все темы" to HelpButtonAction(activity, 5)))
                        } else {
                            activity.addBotMessage("Вот что может помочь:")
                            val btns = scored.map { (art, _) -> Pair(art.title, HelpArticleAction(activity, art, 0)) }
                            // The support option is always appended after the article buttons, so
                            // it stays available even when articles match.
                            activity.addOptionButtons(btns + listOf(Pair("✍️ Нет ответа — отправить вопрос в поддержку", HelpTextAction(activity, text, 0))))
                        }
                    }
                    HelpActivity.InputMode.NEW_TICKET -> { activity.sendSupportMessage(text, false) }
                    HelpActivity.InputMode.REPLY -> {
                        val tid = activity.replyTicketId
                        // Only a positive ticket id sends into an existing ticket; otherwise the
                        // text falls back to a new support message.
                        if (tid > 0) activity.lifecycleScope.launch { sendTicketMessage(activity, tid, text) }
                        else activity.sendSupportMessage(text, false)
                    }
                }
            }
        }
    }

}
