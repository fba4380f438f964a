// Stand-in for the app's backend server, which is not part of this repository.
package stub

import java.net.InetAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.*
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** A refused call, answered as [code] with {"detail": detail}. */
class Fail(val code: Int, val detail: String) : Exception(detail)

/** One call as a route sees it: path params, the JSON body and the signed-in user (null on open routes). */
class Call(val req: RecordedRequest, val params: Map<String, String>, val body: JsonElement?, val user: StubBackend.User?) {
    fun query(name: String) = req.requestUrl?.queryParameter(name)
    fun str(name: String) = ((body as? JsonObject)?.get(name) as? JsonPrimitive)?.contentOrNull
    val me get() = user!!
}

/**
 * The backend on a MockWebServer, with its state in memory, seeded from seed.json (or [seed]).
 * Routes are relative to /api/v1/ unless they start with "/"; `{x}` segments are path params.
 * Every route but the open ones needs `Authorization: Bearer <access token>` issued here, else 401.
 * A route answers a JsonElement (200), a MockResponse as is, or nothing (200, empty body).
 */
class StubBackend(seed: String = StubBackend::class.java.getResource("/seed.json")!!.readText()) {
    class User(val id: String, val phone: String, var name: String?, val familyId: String, var telegram: Boolean)
    class Hit(val method: String, val path: String, val body: JsonElement?)
    private class Code(val value: String, val until: Long, var wrong: Int = 0)
    private class Route(val method: String, val parts: List<String>, val open: Boolean, val handle: Call.() -> Any?)

    private val cfg = Json.parseToJsonElement(seed).jsonObject
    val botUsername = cfg["bot_username"]!!.jsonPrimitive.content
    var smsAvailable = cfg["sms_available"]?.jsonPrimitive?.boolean ?: true
    private val ttl = cfg["code_ttl_seconds"]?.jsonPrimitive?.int ?: 300
    /** Users by normalised phone. */
    val users = cfg["users"]!!.jsonArray.map { it.jsonObject }.associateTo(LinkedHashMap()) {
        fun s(k: String) = it[k]?.jsonPrimitive?.contentOrNull
        s("phone")!! to User(s("id")!!, s("phone")!!, s("name"), s("family_id")!!, it["telegram"]?.jsonPrimitive?.boolean ?: false)
    }
    /** Children (ChildInfoResponse JSON with their family_id), in order. */
    val children = cfg["children"]?.jsonArray?.mapTo(ArrayList()) { it.jsonObject } ?: ArrayList()
    fun childrenOf(familyId: String) = children.filter { it["family_id"]?.jsonPrimitive?.content == familyId }
    /** The caller's child by id, else 404. */
    fun Call.child(id: String = params["id"]!!) = childrenOf(me.familyId).firstOrNull { it["id"]?.jsonPrimitive?.content == id } ?: throw Fail(404, "Ребёнок не найден")
    /** Issued access and refresh tokens, each to its user. */
    val tokens = LinkedHashMap<String, User>()
    val refreshTokens = LinkedHashMap<String, User>()
    /** Every call that reached the server, in order. */
    val hits = CopyOnWriteArrayList<Hit>()
    /** The offered update's min_version_code (above 31 makes it mandatory) and its APK bytes (1.5 MB); a test may change either. */
    var updateMinCode = 0
    /** The offered build; the app is 31, so by default nothing newer is offered. */
    var updateCode = 31
    var apk = ByteArray(1_572_864) { (it % 251).toByte() }
    /** The clock (ms); a test may move it, e.g. past the hour of the send limit. */
    var now: () -> Long = System::currentTimeMillis
    private val codes = HashMap<String, Code>()
    private val sends = HashMap<String, MutableList<Long>>()
    private val routes = ArrayList<Route>()
    private val random = SecureRandom()
    private var seq = 100
    private val server = MockWebServer()

    fun route(method: String, path: String, open: Boolean = false, handle: Call.() -> Any?) {
        routes += Route(method, (if (path.startsWith("/")) path.drop(1) else "api/v1/$path").split('/'), open, handle)
    }

    init {
        // Channel rule, from how the app reads it: "telegram" when the phone is linked to the bot (the code goes
        // there, the app opens the code field); otherwise "none": the app asks how to get the code (open the bot and
        // share the number, or SMS); the code is made anyway and reaches the bot when the phone is linked
        // ([linkTelegram]). "sms" comes only from send-code/sms, which the app then repeats on resend.
        route("POST", "auth/send-code", open = true) { phone().let { sendCode(it, if (users[it]?.telegram == true) "telegram" else "none") } }
        route("POST", "auth/send-code/sms", open = true) {
            val phone = phone()
            if (!smsAvailable) throw Fail(503, "Отправка SMS недоступна")
            sendCode(phone, "sms")
        }
        route("POST", "auth/verify", open = true) { verify() }
        // App update: the offered build (updateCode), its size and sha256 taken from the served bytes; url is relative to the base URL.
        route("GET", "update/info", open = true) {
            buildJsonObject {
                put("version_code", updateCode); put("version_name", "1.0.30-direct"); put("min_version_code", updateMinCode); put("notes", "Исправления и улучшения")
                put("url", "update/apk"); put("sha256", MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }); put("size", apk.size)
            }
        }
        route("GET", "update/apk", open = true) { MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(Buffer().write(apk)) }
        route("GET", "children") { JsonArray(childrenOf(me.familyId)) }
        mapRoutes(cfg["locations"])
        billingRoutes(cfg["billing"])
        restrictionsRoutes(cfg["phones"])
        profileRoutes()
        helpRoutes(cfg["help"])
        childrenRoutes()
        route("GET", "telegram/status") { buildJsonObject { put("linked", me.telegram); put("bot_username", botUsername) } }
    }

    /** Starts on the loopback address, on a free port; returns the API base URL. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = this@StubBackend.dispatch(request)
        }
        val lo = InetAddress.getLoopbackAddress()
        server.start(lo, 0)
        return server.url("/api/v1/").newBuilder().host(lo.hostAddress).build().toString()
    }

    fun shutdown() = server.shutdown()

    /** The code now waiting for [phone], if any. */
    @Synchronized fun lastCode(phone: String) = codes[norm(phone)]?.value

    /** The user shares the number with the bot: later codes go to Telegram, and a waiting one is delivered now. */
    @Synchronized fun linkTelegram(phone: String) {
        val p = norm(phone)
        users[p]?.telegram = true
        codes[p]?.let { println("[stub] code for $p: ${it.value} via telegram") }
    }

    /** Signs in an existing user without a code, as verify does; returns the access token. */
    @Synchronized fun signIn(phone: String) = login(users[norm(phone)]!!)["access_token"]!!.jsonPrimitive.content

    fun newId(prefix: String) = "$prefix${++seq}"

    @Synchronized private fun dispatch(r: RecordedRequest): MockResponse {
        val url = r.requestUrl!!
        val text = r.body.readUtf8()
        val body = formFields(r, text) ?: runCatching { Json.parseToJsonElement(text) }.getOrNull()
        hits += Hit(r.method!!, url.encodedPath, body)
        val res = try {
            if (text.isNotBlank() && body == null) throw Fail(400, "Некорректный JSON")
            val found = routes.mapNotNull { rt -> match(rt.parts, url.pathSegments)?.let { rt to it } }
            if (found.isEmpty()) throw Fail(404, "Не найдено")
            val (rt, params) = found.firstOrNull { it.first.method == r.method } ?: throw Fail(405, "Метод не поддерживается")
            val user = if (rt.open) null else r.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ") }
                ?.let { tokens[it.substring(7)] } ?: throw Fail(401, "Требуется вход")
            Call(r, params, body, user).(rt.handle)()
        } catch (f: Fail) {
            json(f.code, buildJsonObject { put("detail", f.detail) })
        }
        return when (res) {
            is MockResponse -> res
            is JsonElement -> json(200, res)
            else -> MockResponse()
        }
    }

    private fun match(parts: List<String>, seg: List<String>): Map<String, String>? {
        if (parts.size != seg.size) return null
        val params = HashMap<String, String>()
        parts.zip(seg).forEach { (p, s) -> if (p.startsWith("{")) params[p.trim('{', '}')] = s else if (p != s) return null }
        return params
    }

    private fun json(code: Int, e: JsonElement) = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(e.toString())

    private fun norm(phone: String) = phone.replace(Regex("[\\s()-]"), "")

    /** The body's phone without spaces, brackets and dashes; it must be "+" and 10 to 15 digits, else 400. */
    private fun Call.phone() = norm(str("phone") ?: "").also { if (!it.matches(Regex("\\+\\d{10,15}"))) throw Fail(400, "Неверный формат номера") }

    /** A new 6-digit code per send, replacing the waiting one; more than [MAX_SENDS] sends per phone in an hour: 429. */
    private fun sendCode(phone: String, channel: String): JsonObject {
        val t = now()
        val log = sends.getOrPut(phone) { mutableListOf() }.apply { removeAll { it <= t - HOUR } }
        if (log.size >= MAX_SENDS) throw Fail(429, "Слишком много попыток. Попробуйте через час.")
        log += t
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[phone] = Code(code, t + ttl * 1000L)
        println("[stub] code for $phone: $code via $channel")
        return buildJsonObject {
            put("message", if (channel == "none") "Поделитесь номером в Telegram-боте" else "Код отправлен")
            put("expires_in_seconds", ttl); put("channel", channel); put("bot_username", botUsername); put("sms_available", smsAvailable)
        }
    }

    /**
     * No, expired or wrong code: 400; the [MAX_WRONG]th wrong try and every try after it: 429 until a new code is sent.
     * The right code is used up; a new phone gets a new user (with the given name) in a new family.
     */
    private fun Call.verify(): JsonObject {
        val phone = phone()
        val c = codes[phone] ?: throw Fail(400, "Сначала запросите код")
        if (c.wrong >= MAX_WRONG) throw Fail(429, "Слишком много неверных попыток. Запросите новый код.")
        if (now() > c.until) throw Fail(400, "Срок действия кода истёк")
        if (str("code") != c.value) {
            if (++c.wrong >= MAX_WRONG) throw Fail(429, "Слишком много неверных попыток. Запросите новый код.")
            throw Fail(400, "Неверный код")
        }
        codes -= phone
        val name = str("name")?.trim()?.ifEmpty { null }
        val user = users.getOrPut(phone) { User(newId("u"), phone, name, newId("f"), false) }
        if (user.name == null) user.name = name
        return login(user)
    }

    private fun login(user: User): JsonObject {
        val access = "at-${UUID.randomUUID()}"
        val refresh = "rt-${UUID.randomUUID()}"
        tokens[access] = user
        refreshTokens[refresh] = user
        return buildJsonObject {
            put("access_token", access); put("refresh_token", refresh); put("user_id", user.id); put("family_id", user.familyId); put("name", user.name)
        }
    }

    companion object {
        const val MAX_SENDS = 5
        const val MAX_WRONG = 5
        const val HOUR = 3_600_000L
    }
}
