// Part of the stand-in for the app's backend server, which is not in this repository: help articles, feedback and support tickets.
package stub

import java.time.Instant
import java.util.WeakHashMap
import kotlinx.serialization.json.*

/** Help topics and articles from the seed's "help", the article feedback given, and the support tickets. */
class HelpDesk(seed: JsonObject?) {
    /** A ticket: its owner, the request as sent (text, device_id, article_key, app_info, category) and the conversation. */
    class Ticket(val id: Long, val userId: String, val request: JsonObject, var status: String = "open", var unread: Boolean = false) {
        val messages = ArrayList<JsonObject>()
    }
    val categories = seed?.get("categories")?.jsonArray ?: JsonArray(emptyList())
    val articles = seed?.get("articles")?.jsonArray ?: JsonArray(emptyList())
    /** (article key, helpful), in order. */
    val feedback = ArrayList<Pair<String, Boolean>>()
    val tickets = ArrayList<Ticket>()
}

private val desks = WeakHashMap<StubBackend, HelpDesk>()
val StubBackend.help get() = synchronized(desks) { desks[this]!! }

private fun StubBackend.message(fromAdmin: Boolean, text: String) =
    buildJsonObject { put("from_admin", fromAdmin); put("text", text); put("at", Instant.ofEpochMilli(now()).toString()) }

private fun HelpDesk.Ticket.json() = buildJsonObject {
    put("id", id); put("status", status); put("unread", unread); put("messages", JsonArray(messages))
}

/** Support answers ticket [id] (an admin's action on the real server): the ticket is answered and unread for the parent. */
fun StubBackend.adminReply(id: Long, text: String) = synchronized(this) {
    help.tickets.first { it.id == id }.apply { messages += message(true, text); status = "answered"; unread = true }
}

/**
 * Rules: feedback needs a known article and a helpful flag; a ticket needs at least 10 characters of text and,
 * when it names a device, one of the caller's children; each user sees and answers only their own tickets.
 * The parent's message reopens the ticket and marks the reply as read.
 */
fun StubBackend.helpRoutes(seed: JsonElement?) {
    synchronized(desks) { desks[this] = HelpDesk(seed?.jsonObject) }
    route("GET", "help/articles") { buildJsonObject { put("categories", help.categories); put("articles", help.articles) } }
    route("POST", "help/feedback") {
        val key = str("article_key")
        if (help.articles.none { it.jsonObject["key"]?.jsonPrimitive?.content == key }) throw Fail(404, "Статья не найдена")
        help.feedback += key!! to (str("helpful")?.toBooleanStrictOrNull() ?: throw Fail(400, "Нет оценки"))
    }
    route("GET", "help/tickets") { buildJsonObject { put("tickets", JsonArray(help.tickets.filter { it.userId == me.id }.map { it.json() })) } }
    route("POST", "help/tickets") {
        val text = str("text")?.trim().orEmpty()
        if (text.length < 10) throw Fail(400, "Опишите проблему подробнее — хотя бы 10 символов")
        str("device_id")?.let { child(it) }
        val t = HelpDesk.Ticket(newId("").toLong(), me.id, body!!.jsonObject).apply { messages += message(false, text) }
        help.tickets += t
        buildJsonObject { put("id", t.id); put("status", t.status) }
    }
    route("POST", "help/tickets/{id}/messages") {
        val t = help.tickets.firstOrNull { it.id.toString() == params["id"] && it.userId == me.id } ?: throw Fail(404, "Обращение не найдено")
        val text = str("text")?.trim().orEmpty()
        if (text.isEmpty()) throw Fail(400, "Пустое сообщение")
        t.messages += message(false, text)
        t.status = "open"
        t.unread = false
    }
}
