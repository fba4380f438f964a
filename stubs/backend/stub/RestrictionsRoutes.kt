// Part of the stand-in for the app's backend server, which is not in this repository: restrictions, installed apps and usage.
package stub

import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap
import kotlinx.serialization.json.*

/**
 * [phones]: what each child's phone holds (the seed's "phones": child id -> {"apps": [...], "usage": [...] today}); it reaches
 * the server only when the app asks for a refresh and the phone is online. [saved]: the restrictions by child id as last sent.
 */
class RestrictionsDesk(seed: JsonObject?) {
    val phones = seed?.mapValuesTo(HashMap()) { it.value.jsonObject } ?: HashMap()
    val saved = HashMap<String, JsonObject>()
    /** Uploaded installed apps by child id, and usage by "child id/yyyy-MM-dd". */
    val apps = HashMap<String, JsonElement>()
    val usage = HashMap<String, JsonElement>()
}

private val desks = WeakHashMap<StubBackend, RestrictionsDesk>()
val StubBackend.restrictions get() = synchronized(desks) { desks[this]!! }

fun StubBackend.restrictionsRoutes(phones: JsonElement?) {
    val desk = RestrictionsDesk(phones?.jsonObject).also { synchronized(desks) { desks[this] = it } }
    val none = JsonArray(emptyList())
    // Restrictions and usage are paid features: 402 without them.
    fun Call.paid() { if (!billingOf(me.familyId)["features_active"]!!.jsonPrimitive.boolean) throw Fail(402, "Функция доступна после оплаты") }
    fun day() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(now()))
    route("GET", "children/{id}/restrictions") {
        val id = child()["id"]!!.jsonPrimitive.content
        paid()
        desk.saved[id] ?: buildJsonObject { put("device_id", id); put("blocked_apps", none); put("schedule", none) }
    }
    // Kept as sent, with the child's id and the time; the child's blocked_apps_count follows.
    route("PUT", "children/{id}/restrictions") {
        val c = child()
        paid()
        val b = body as? JsonObject
        val blockedApps = b?.get("blocked_apps") as? JsonArray
        if (blockedApps == null || b["schedule"] !is JsonArray) throw Fail(400, "Нужны blocked_apps и schedule")
        val id = c["id"]!!.jsonPrimitive.content
        desk.saved[id] = JsonObject(b + mapOf("device_id" to JsonPrimitive(id), "updated_at" to JsonPrimitive(Instant.ofEpochMilli(now()).toString())))
        children[children.indexOf(c)] = JsonObject(c + ("blocked_apps_count" to JsonPrimitive(blockedApps.size)))
    }
    // Empty until the phone has uploaded its list.
    route("GET", "children/{id}/apps") { desk.apps[child()["id"]!!.jsonPrimitive.content] ?: none }
    // An online phone answers at once with its apps and today's usage; an offline one never does.
    route("POST", "children/{id}/apps/refresh") {
        val c = child()
        val id = c["id"]!!.jsonPrimitive.content
        val phone = desk.phones[id]
        if (c["is_online"]?.jsonPrimitive?.boolean == true && phone != null) {
            desk.apps[id] = phone["apps"] ?: none
            desk.usage["$id/${day()}"] = phone["usage"] ?: none
        }
    }
    route("GET", "children/{id}/usage") {
        val id = child()["id"]!!.jsonPrimitive.content
        paid()
        desk.usage["$id/${query("date")}"] ?: none
    }
}
