package md.familyapp.parent.ui.help

import android.widget.EditText
import app.help.wiring.HiltActivityBase
import md.familyapp.parent.data.api.ApiService
import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.data.model.HelpArticle

/** Shell until J10 lands: the members its callers use. */
class HelpActivity : HiltActivityBase(0) {
    enum class InputMode { SEARCH, NEW_TICKET, REPLY }

    lateinit var api: ApiService
    lateinit var input: EditText
    @JvmField var botName = ""
    var articles: List<HelpArticle> = emptyList()
    var inputMode = InputMode.SEARCH
        private set
    var replyTicketId = 0L
    var pendingBlockedPackage: String? = null

    fun setInputMode(mode: InputMode): Unit = TODO("J10")
    fun addUserMessage(text: String): Unit = TODO("J10")
    fun addBotMessage(text: String): Unit = TODO("J10")
    fun addOptionButtons(options: List<Pair<String, () -> Any?>>): Unit = TODO("J10")
    fun showMainMenu(): Unit = TODO("J10")
    fun showCategories(): Unit = TODO("J10")
    fun showTopicPicker(): Unit = TODO("J10")
    fun showArticle(article: HelpArticle): Unit = TODO("J10")
    fun showArticleFeedback(article: HelpArticle): Unit = TODO("J10")
    fun showSupportOptions(articleKey: String?): Unit = TODO("J10")
    fun handleUserText(text: String, fromButton: Boolean): Unit = TODO("J10")
    fun sendSupportMessage(text: String, fromButton: Boolean): Unit = TODO("J10")
    suspend fun loadInitialData(): Unit = TODO("J10")
    suspend fun loadTickets(): Unit = TODO("J10")
    suspend fun diagnosePhone(child: ChildInfoResponse?, question: String?): Unit = TODO("J10")
}
