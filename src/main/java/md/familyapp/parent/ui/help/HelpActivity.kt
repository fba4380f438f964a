package md.familyapp.parent.ui.help

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.help.wiring.ActionClickListener
import app.help.wiring.HelpArticleAction
import app.help.wiring.HelpButtonAction
import app.help.wiring.HelpClickListener
import app.help.wiring.HiltActivityBase
import app.help.wiring.openArticle
import app.help.wiring.startHelp
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import md.familyapp.parent.R
import md.familyapp.parent.data.api.ApiService
import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.data.model.HelpArticle
import md.familyapp.parent.data.model.HelpCategory

/**
 * Help as a chat: the bot answers from the help articles (topics, search), checks the child's phone,
 * and what the articles don't answer goes to support as a ticket, answered in "my tickets".
 */
@AndroidEntryPoint
class HelpActivity : HiltActivityBase(0) {
    enum class InputMode { SEARCH, NEW_TICKET, REPLY }

    lateinit var api: ApiService
    lateinit var input: EditText
    @JvmField var botName = ""
    var articles: List<HelpArticle> = emptyList()
    var inputMode = InputMode.SEARCH
        private set
    var replyTicketId = 0L
    /** The article the user went to support from; a ticket carries it as its article. */
    var pendingArticleKey: String? = null
    private var categories: List<HelpCategory> = emptyList()
    private var children: List<ChildInfoResponse> = emptyList()
    private lateinit var chat: LinearLayout
    private lateinit var scroll: ScrollView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        chat = findViewById(R.id.helpChat)
        scroll = findViewById(R.id.helpScroll)
        input = findViewById(R.id.helpInput)
        findViewById<View>(R.id.helpBack).setOnClickListener(HelpClickListener(this, 0))
        findViewById<View>(R.id.helpTickets).setOnClickListener(HelpClickListener(this, 1))
        findViewById<View>(R.id.helpSend).setOnClickListener(HelpClickListener(this, 2))
        lifecycleScope.launch { startHelp(this@HelpActivity) }
    }

    fun setInputMode(mode: InputMode) {
        inputMode = mode
        input.hint = when (mode) {
            InputMode.SEARCH -> "Напишите вопрос…"
            InputMode.NEW_TICKET -> "Опишите проблему…"
            InputMode.REPLY -> "Ответ в обращение №$replyTicketId…"
        }
    }

    fun addUserMessage(text: String) { bubble(text, true) }

    fun addBotMessage(text: String) = bubble(text, false)

    private fun bubble(text: String, mine: Boolean) = TextView(this).also {
        it.text = text
        it.setPadding(24, 16, 24, 16)
        it.setTextColor(if (mine) Color.WHITE else Color.parseColor("#0F172A"))
        it.setBackgroundColor(Color.parseColor(if (mine) "#2563EB" else "#F1F5F9"))
        chat.addView(it, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { gravity = if (mine) Gravity.END else Gravity.START; topMargin = 12 })
        scroll.post { scroll.fullScroll(View.FOCUS_DOWN) }
    }

    fun addOptionButtons(options: List<Pair<String, () -> Any?>>) {
        for ((label, action) in options) chat.addView(Button(this).apply { text = label; isAllCaps = false; setOnClickListener(ActionClickListener(action, 0)) })
        scroll.post { scroll.fullScroll(View.FOCUS_DOWN) }
    }

    fun showMainMenu() {
        setInputMode(InputMode.SEARCH)
        addBotMessage("Чем ещё помочь? Выберите тему или напишите вопрос внизу.")
        showCategories()
    }

    /** The topics, each listing its articles, and the way to support. */
    fun showCategories() {
        addOptionButtons(categories.map { c ->
            c.title to {
                addUserMessage(c.title)
                addOptionButtons(articles.filter { it.cat == c.key }.map { it.title to HelpArticleAction(this, it, 1) } + ("← Все темы" to HelpButtonAction(this, 1)))
            }
        } + ("✍️ Написать в поддержку" to HelpButtonAction(this, 3)))
    }

    fun showTopicPicker() {
        setInputMode(InputMode.SEARCH)
        addBotMessage("Выберите тему:")
        showCategories()
    }

    /** An article with a check ([HelpArticle.diag]) runs it on the child's phone (the one picked when there are several) before asking for feedback. */
    fun showArticle(article: HelpArticle) {
        addUserMessage(article.title)
        addBotMessage(article.content)
        val diag = article.diag
        if (diag == null || children.isEmpty()) showArticleFeedback(article)
        else if (children.size == 1) lifecycleScope.launch { openArticle(this@HelpActivity, children[0], diag, article) }
        else {
            addBotMessage("Чей телефон проверить?")
            addOptionButtons(children.map { c -> c.name to { lifecycleScope.launch { openArticle(this@HelpActivity, c, diag, article) } } })
        }
    }

    fun showArticleFeedback(article: HelpArticle) {
        addBotMessage("Это помогло?")
        addOptionButtons(listOf("👍 Да" to HelpArticleAction(this, article, 2), "👎 Не помогло" to HelpArticleAction(this, article, 3)))
    }

    fun showSupportOptions(articleKey: String?) {
        pendingArticleKey = articleKey
        addBotMessage("Напишите нам в Telegram-бот или оставьте обращение здесь — ответ придёт в «Мои обращения».")
        addOptionButtons(listOf(
            "💬 Telegram-бот" to HelpButtonAction(this, 2),
            "✍️ Написать обращение" to { setInputMode(InputMode.NEW_TICKET); addBotMessage("Опишите проблему одним сообщением внизу.") },
            "← Все темы" to HelpButtonAction(this, 4),
        ))
    }

    /** The user chose to send [text], written in their own words, to support (a button replays the one typed before the search). */
    fun handleUserText(text: String, fromButton: Boolean) {
        pendingArticleKey = null
        sendSupportMessage(text, fromButton)
    }

    /** Asks the ticket's topic and child, then sends it (submitTicket). */
    fun sendSupportMessage(text: String, fromButton: Boolean) {
        if (fromButton) addUserMessage("✍️ Отправить в поддержку")
        addBotMessage("К какой теме относится вопрос?")
        addOptionButtons(categories.ifEmpty { listOf(HelpCategory("other", "Другое")) }.map { c ->
            c.title to {
                addUserMessage(c.title)
                addBotMessage("Какого телефона это касается?")
                addOptionButtons((children.map { it.name to it } + ("Без телефона ребёнка" to null)).map { (name, child) ->
                    name to { addUserMessage(name); lifecycleScope.launch { submitTicket(this@HelpActivity, c.key, child, text) } }
                })
            }
        })
    }

    suspend fun loadInitialData() {
        try {
            val help = api.getHelpArticles()
            categories = help.categories
            articles = help.articles
        } catch (e: Exception) {
            addBotMessage("Не удалось загрузить статьи помощи. Проверьте интернет — вопрос можно отправить в поддержку.")
        }
        // Without them the defaults stay: the bot's fallback name and no children to pick.
        try {
            botName = api.telegramStatus().botUsername
        } catch (_: Exception) {
        }
        try {
            children = api.getChildren()
        } catch (_: Exception) {
        }
    }

    suspend fun loadTickets() {
        val tickets = try { api.getTickets().tickets } catch (e: Exception) {
            addBotMessage("Не удалось загрузить обращения. Проверьте интернет.")
            return
        }
        if (tickets.isEmpty()) { addBotMessage("Обращений пока нет."); showMainMenu(); return }
        addBotMessage("Ваши обращения:")
        for (t in tickets) addBotMessage(
            "Обращение №${t.id} · " + (mapOf("open" to "открыто", "answered" to "есть ответ", "closed" to "закрыто")[t.status] ?: t.status) +
                (if (t.unread) " · 🔴 новый ответ" else "") + t.messages.joinToString("") { (if (it.fromAdmin) "\n🛟 Поддержка: " else "\n👤 Вы: ") + it.text }
        )
        addOptionButtons(tickets.map { t ->
            "↩️ Ответить в №${t.id}" to { replyTicketId = t.id; setInputMode(InputMode.REPLY); addBotMessage("Напишите ответ внизу.") }
        } + ("← Все темы" to HelpButtonAction(this, 0)))
    }

    /** Checks the child's phone from its latest data: the problem [issueKey] when it has it, else all it has. */
    suspend fun diagnosePhone(child: ChildInfoResponse?, issueKey: String?) {
        if (child == null) return
        val status = addBotMessage("🔍 Проверяю телефон: ${child.name}…")
        val ci = try { api.getChildren().firstOrNull { it.id == child.id } ?: child } catch (e: Exception) { child }
        val issues = ci.issues.filter { it.key == issueKey }.ifEmpty { ci.issues }
        status.text = "📱 ${ci.name}: " + (if (ci.isOnline) "в сети" else "не в сети") + (ci.batteryLevel?.let { ", батарея $it%" } ?: "") +
            issues.joinToString("") { "\n" + (if (it.level == "critical") "❌ " else "⚠️ ") + it.title + (if (it.fix.isEmpty()) "" else " — ${it.fix}") }
                .ifEmpty { "\n✅ Проблем не найдено" }
    }

    companion object {
        /** Static forms of the suspending loaders, as the continuation classes in app.help.wiring call them. */
        @JvmStatic suspend fun loadInitialData(activity: HelpActivity) = activity.loadInitialData()
        @JvmStatic suspend fun loadTickets(activity: HelpActivity) = activity.loadTickets()
        @JvmStatic suspend fun diagnosePhone(activity: HelpActivity, child: ChildInfoResponse?, issueKey: String?) = activity.diagnosePhone(child, issueKey)
    }
}
