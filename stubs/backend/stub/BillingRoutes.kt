// Part of the stand-in for the app's backend server, which is not in this repository.
package stub

import java.net.URLDecoder
import java.time.Instant
import java.util.Locale
import java.util.WeakHashMap
import kotlinx.serialization.json.*
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/** A bank-card invoice (APB): its family, product, amount and "pending" / "paid" / "failed". */
class ApbInvoice(val id: String, val familyId: String, val product: JsonObject, val amount: Double, var status: String = "pending")

/** A card binding waiting for the bank's SMS code. */
class CardPending(val bank: String, val last4: String, val phone: String, val code: String)

/** One account's card: the bound card (CardInfo JSON), a pending binding, autopay per product code, and the charges made. */
class CardStore(var card: JsonObject? = null, var pending: CardPending? = null, val autopay: LinkedHashMap<String, Boolean> = LinkedHashMap(), val charges: MutableList<JsonObject> = ArrayList())

/** Payments state of one server: invoices by id, the Google purchase tokens already applied (each to its family), cards by user id. */
class BillingState(val invoices: MutableMap<String, ApbInvoice> = HashMap(), val googleTokens: MutableMap<String, String> = HashMap(), val cards: MutableMap<String, CardStore> = HashMap())

private val payOf = WeakHashMap<StubBackend, BillingState>()
val StubBackend.payments get() = synchronized(payOf) { payOf.getOrPut(this) { BillingState() } }

/** A form post (application/x-www-form-urlencoded, as the bank page gets it) as a JSON object of its fields; else null. */
fun formFields(r: RecordedRequest, text: String) = if (r.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") != true) null
    else JsonObject(text.split('&').filter { '=' in it }.associate { f -> f.split('=', limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to JsonPrimitive(it[1]) } })

private fun JsonObject.s(k: String) = this[k]?.jsonPrimitive?.contentOrNull
private fun JsonObject.i(k: String) = this[k]?.jsonPrimitive?.intOrNull

/**
 * Adds a paid product to the family's billing status (ProfileRoutes' [billing]): days extend the features or the unlimited
 * sound from the later of now and the current end; minutes add to the sound left.
 */
fun StubBackend.grant(familyId: String, p: JsonObject) {
    val st = billingOf(familyId).toMutableMap()
    fun extend(active: String, until: String) {
        val from = maxOf(now(), st[until]?.jsonPrimitive?.contentOrNull?.let { Instant.parse(it).toEpochMilli() } ?: 0)
        st[active] = JsonPrimitive(true); st[until] = JsonPrimitive(Instant.ofEpochMilli(from + p.i("days")!! * 86_400_000L).toString())
    }
    if (p.i("days") != null) if (p.s("kind") == "audio_unlimited") extend("audio_unlimited", "audio_unlimited_until") else {
        extend("features_active", "features_until"); st["billing_status"] = JsonPrimitive("active")
    }
    p.i("minutes")?.let { m ->
        val sec = (st["audio_seconds_left"]?.jsonPrimitive?.int ?: 0) + m * 60
        st["audio_seconds_left"] = JsonPrimitive(sec); st["audio_minutes_left"] = JsonPrimitive(sec / 60.0)
    }
    billing[familyId] = JsonObject(st)
}

/** Payments: the catalog (seed "billing"), Google purchase check, the bank-card invoice, the bank's page and the payment check. */
fun StubBackend.billingRoutes(seed: JsonElement?) {
    val cfg = seed!!.jsonObject
    val products = cfg["products"]!!.jsonArray.map { it.jsonObject }
    fun product(code: String?) = products.firstOrNull { it.s("code") == code } ?: throw Fail(404, "Товар не найден")
    route("GET", "billing/products") { buildJsonObject { put("payment_methods", cfg["payment_methods"]!!); put("products", JsonArray(products)) } }
    // A token is applied once; the same token again answers already_applied, from another family 409.
    route("POST", "billing/google/verify") {
        val p = product(str("product_code"))
        val token = str("purchase_token")?.ifBlank { null } ?: throw Fail(400, "Нет токена покупки")
        when (payments.googleTokens[token]) {
            null -> { payments.googleTokens[token] = me.familyId; grant(me.familyId, p); buildJsonObject { put("status", "ok") } }
            me.familyId -> buildJsonObject { put("status", "already_applied") }
            else -> throw Fail(409, "Покупка привязана к другому аккаунту")
        }
    }
    // The invoice's form goes to the bank page, which sends the browser on to success_url or fail_url.
    route("POST", "billing/apb/start") {
        val p = product(str("product_code"))
        val amount = p["price_apb"]?.jsonPrimitive?.doubleOrNull ?: throw Fail(400, "Этот товар нельзя оплатить картой")
        val inv = ApbInvoice(newId("inv"), me.familyId, p, amount).also { payments.invoices[it.id] = it }
        val root = req.requestUrl!!.newBuilder().encodedPath("/").query(null).build().toString()
        buildJsonObject {
            put("invoice_id", inv.id); put("amount", amount); put("currency", "руб."); put("payment_url", root + "apb/pay")
            put("fields", buildJsonObject {
                put("invoice_id", inv.id); put("amount", "%.2f".format(Locale.US, amount)); put("description", p.s("title"))
                put("success_url", root + "pay/success?invoice=" + inv.id); put("fail_url", root + "pay/fail?invoice=" + inv.id)
            })
        }
    }
    // The bank takes a pending invoice whose amount matches: paid, the product granted; anything else fails.
    route("POST", "/apb/pay", open = true) {
        val inv = payments.invoices[str("invoice_id")]
        val ok = inv != null && inv.status == "pending" && str("amount") == "%.2f".format(Locale.US, inv.amount)
        if (inv != null && inv.status == "pending") inv.status = if (ok) "paid" else "failed"
        if (ok) grant(inv!!.familyId, inv.product)
        val root = req.requestUrl!!.newBuilder().encodedPath("/").query(null).build().toString()
        MockResponse().setResponseCode(302).setHeader("Location", str(if (ok) "success_url" else "fail_url") ?: (root + "pay/fail"))
    }
    route("GET", "/pay/{result}", open = true) {
        MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<h2>" + (if (params["result"] == "success") "Оплата прошла" else "Оплата не прошла") + "</h2>")
    }
    route("GET", "billing/apb/{id}") {
        val inv = payments.invoices[params["id"]]?.takeIf { it.familyId == me.familyId } ?: throw Fail(404, "Счёт не найден")
        buildJsonObject { put("status", inv.status) }
    }
    cardRoutes(cfg, products)
}

/** The card API: the card store of the signed-in account; the bank's SMS code goes to the log, as sign-in codes do. */
private fun StubBackend.cardRoutes(cfg: JsonObject, products: List<JsonObject>) {
    val banks = cfg["banks"]!!.jsonArray.map { it.jsonObject }
    fun Call.store() = payments.cards.getOrPut(me.id) { CardStore() }
    fun Call.card() = store().card ?: throw Fail(400, "Сначала привяжите карту")
    fun product(code: String?) = products.firstOrNull { it.s("code") == code } ?: throw Fail(404, "Товар не найден")
    fun Call.state() = store().let { st ->
        buildJsonObject {
            put("available", true); put("card", st.card ?: JsonNull); put("banks", JsonArray(banks)); put("account_phone8", me.phone.takeLast(8))
            put("consent_text", cfg["consent_text"]!!); put("charges", JsonArray(st.charges))
            put("autopay", JsonArray(st.autopay.map { (code, on) -> buildJsonObject { put("product_code", code); put("title", product(code).s("title")); put("enabled", on) } }))
            put("products", JsonArray(products.filter { it["price_apb"] != null }.map { p ->
                buildJsonObject { put("code", p.s("code")); put("title", p.s("title")); put("description", p.s("description")); put("price", p["price_apb"]!!); put("kind", p.s("kind")) }
            }))
            put("bind_pending", st.pending?.let { buildJsonObject { put("sent_to", it.phone); put("last4", it.last4) } } ?: JsonNull)
        }
    }
    route("GET", "billing/card") { state() }
    // Bank, the card's last 4 digits, the phone (8 digits; empty means the account's) and consent; a new code replaces a waiting one.
    route("POST", "billing/card/bind/start") {
        if (store().card != null) throw Fail(409, "Карта уже привязана")
        val bank = banks.firstOrNull { it.s("code") == str("institute") } ?: throw Fail(400, "Неизвестный банк")
        val last4 = str("last4").orEmpty().also { if (!it.matches(Regex("\\d{4}"))) throw Fail(400, "Нужны последние 4 цифры номера карты") }
        val phone = str("phone").orEmpty().filter(Char::isDigit).ifEmpty { me.phone.takeLast(8) }.takeLast(8)
        if (phone.length != 8) throw Fail(400, "Неверный номер телефона")
        if ((body as? JsonObject)?.get("consent")?.jsonPrimitive?.booleanOrNull != true) throw Fail(400, "Нужно согласие на списания")
        val code = "%06d".format(java.security.SecureRandom().nextInt(1_000_000))
        store().pending = CardPending(bank.s("name")!!, last4, phone, code)
        println("[stub] bank SMS code for $phone: $code")
        buildJsonObject { put("sent_to", phone) }
    }
    route("POST", "billing/card/bind/confirm") {
        val p = store().pending ?: throw Fail(400, "Нет ожидающей привязки")
        if (str("code") != p.code) throw Fail(400, "Неверный код из СМС")
        val card = buildJsonObject { put("last4", p.last4); put("pan", "•••• " + p.last4); put("bank", p.bank); put("phone", p.phone) }
        store().card = card; store().pending = null
        buildJsonObject { put("card", card) }
    }
    route("POST", "billing/card/bind/cancel") { store().pending = null; buildJsonObject { put("ok", true) } }
    // Unbinding turns every autopay off.
    route("DELETE", "billing/card") {
        card(); store().card = null; store().autopay.replaceAll { _, _ -> false }
        buildJsonObject { put("ok", true) }
    }
    route("POST", "billing/card/autopay") {
        card()
        val p = product(str("product_code"))
        val on = (body as? JsonObject)?.get("enabled")?.jsonPrimitive?.booleanOrNull ?: throw Fail(400, "Нет поля enabled")
        store().autopay[p.s("code")!!] = on
        buildJsonObject { put("enabled", on); put("message", "Автопродление «${p.s("title")}» " + if (on) "включено" else "выключено") }
    }
    // A charge of the product's card price: recorded, and the product granted to the family.
    route("POST", "billing/card/pay") {
        val card = card()
        val p = product(str("product_code"))
        val amount = p["price_apb"]?.jsonPrimitive?.doubleOrNull ?: throw Fail(400, "Этот товар нельзя оплатить картой")
        store().charges += buildJsonObject { put("date", Instant.ofEpochMilli(now()).toString()); put("title", p.s("title")); put("amount", amount); put("status_text", "Оплачено") }
        grant(me.familyId, p)
        buildJsonObject { put("ok", true); put("status", "paid"); put("message", "Списано ${"%.2f".format(Locale.US, amount)} руб. с карты ${card.s("pan")}") }
    }
}
