// Part of the stand-in for the app's backend server, which is not in this repository: the map's calls.
package stub

import java.time.Instant
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/** One fix a child's phone reported. */
class Fix(val lat: Double, val lon: Double, val at: Long, val battery: Int? = null, val speed: Float? = null, val acc: Float? = null)

/** A child's "sound around" session: when listening began (null when off), whether the budget ran out, the last command. */
class Listening(var since: Long? = null, var forced: Boolean = false, var command: String = "")

/** The map's state: each child's fixes (oldest first), the zones by id (GeofenceResponse JSON with child_id), rings, wakes, listening, open sockets. */
class MapState {
    val fixes = HashMap<String, MutableList<Fix>>()
    val zones = LinkedHashMap<String, JsonObject>()
    val rings = ArrayList<String>()
    val wakes = ArrayList<String>()
    val listening = HashMap<String, Listening>()
    /** Open live sockets with the family each one follows. */
    val sockets = CopyOnWriteArrayList<Pair<String, WebSocket>>()
}

private val mapStates = WeakHashMap<StubBackend, MapState>()
val StubBackend.map get() = synchronized(mapStates) { mapStates.getOrPut(this) { MapState() } }

/** A fix older than this (ms) means the phone is out of touch. */
const val SEEN_MS = 600_000L
/** Fixes further apart than this (ms) start a new trip. */
const val TRIP_GAP_MS = 600_000L

private fun iso(ms: Long) = Instant.ofEpochMilli(ms).toString()
private fun Call.long(name: String) = query(name)?.toLongOrNull()
private fun Call.num(name: String) = ((body as? JsonObject)?.get(name) as? JsonPrimitive)?.doubleOrNull

/**
 * A fix of [childId] reaches the server (at [at], default now): it is stored and pushed to every live socket of the
 * child's family as a "location" event (LocationResponse fields and "type").
 */
fun StubBackend.pushLocation(childId: String, lat: Double, lon: Double, battery: Int? = null, at: Long = now()) {
    val fix = Fix(lat, lon, at, battery)
    synchronized(this) { map.fixes.getOrPut(childId) { ArrayList() } += fix }
    val child = children.first { it["id"]!!.jsonPrimitive.content == childId }
    val event = JsonObject(locationJson(child, fix) + ("type" to JsonPrimitive("location"))).toString()
    map.sockets.filter { it.first == child["family_id"]!!.jsonPrimitive.content }.forEach { it.second.send(event) }
}

private fun StubBackend.locationJson(child: JsonObject, f: Fix) = buildJsonObject {
    put("device_id", child["id"]!!.jsonPrimitive.content); put("device_name", child["name"]!!.jsonPrimitive.content)
    put("latitude", f.lat); put("longitude", f.lon); put("accuracy", f.acc); put("battery_level", f.battery)
    put("recorded_at", iso(f.at)); put("is_online", now() - f.at <= SEEN_MS)
}

private fun point(f: Fix?) = f?.let { buildJsonObject { put("lat", it.lat); put("lon", it.lon); put("ts", iso(it.at)) } }

/**
 * The map's calls; [seed] ("locations") gives each child's fixes as [lat, lon, minutes ago, battery]. Zones are kept per
 * child; a zone, like a child, is reached only by its own family.
 */
fun StubBackend.mapRoutes(seed: JsonElement?) {
    seed?.jsonObject?.forEach { (child, fixes) ->
        map.fixes[child] = fixes.jsonArray.map { f -> f.jsonArray.let { Fix(it[0].jsonPrimitive.double, it[1].jsonPrimitive.double, now() - it[2].jsonPrimitive.int * 60_000L, it[3].jsonPrimitive.int) } }
            .sortedBy { it.at }.toMutableList()
    }
    fun Call.fixes() = map.fixes[child()["id"]!!.jsonPrimitive.content].orEmpty()
    /** The caller's zone by path id, else 404. */
    fun Call.zone() = map.zones[params["id"]!!]?.takeIf { z -> childrenOf(me.familyId).any { it["id"] == z["child_id"] } } ?: throw Fail(404, "Зона не найдена")
    route("GET", "children/{id}/location") { locationJson(child(), fixes().lastOrNull() ?: throw Fail(404, "Местоположение ещё не получено")) }
    // From `from` (else the last `hours` hours) up to before `to`, the last `limit` fixes.
    route("GET", "children/{id}/locations") {
        val from = long("from") ?: (now() - (query("hours")?.toLongOrNull() ?: 24) * 3_600_000L)
        val to = long("to") ?: Long.MAX_VALUE
        JsonArray(fixes().filter { it.at in from until to }.takeLast(query("limit")?.toIntOrNull() ?: 1000).map { f ->
            buildJsonObject { put("lat", f.lat); put("lon", f.lon); put("speed", f.speed); put("bat", f.battery); put("acc", f.acc); put("ts", iso(f.at)) }
        })
    }
    // The trips between start and end (else now): fixes split where TRIP_GAP_MS passes without one, a trip needing two
    // fixes; coordinates as [lng, lat]. "last" is the window's last fix, "marker" the child's latest.
    route("GET", "children/{id}/route") {
        val all = fixes()
        val window = all.filter { it.at >= (long("start") ?: 0) && it.at < (long("end") ?: Long.MAX_VALUE) }
        val trips = ArrayList<MutableList<Fix>>()
        window.forEachIndexed { i, f -> if (i == 0 || f.at - window[i - 1].at > TRIP_GAP_MS) trips += mutableListOf(f) else trips.last() += f }
        buildJsonObject {
            put("v", 1); put("points", window.size)
            put("trips", JsonArray(trips.filter { it.size >= 2 }.map { t ->
                buildJsonObject {
                    putJsonArray("coords") { t.forEach { add(buildJsonArray { add(it.lon); add(it.lat) }) } }
                    put("start", buildJsonArray { add(t.first().lon); add(t.first().lat) }); put("end", buildJsonArray { add(t.last().lon); add(t.last().lat) })
                    put("start_ts", iso(t.first().at)); put("end_ts", iso(t.last().at))
                }
            }))
            point(window.lastOrNull())?.let { put("last", it) }
            point(all.lastOrNull())?.let { put("marker", it) }
        }
    }
    route("GET", "children/{id}/connection") {
        val last = fixes().lastOrNull()
        val age = last?.let { (now() - it.at) / 1000 }
        buildJsonObject {
            if (age != null && age * 1000 <= SEEN_MS) { put("status", "ok"); put("message", "На связи") }
            else { put("status", "no_internet"); put("message", if (age == null) "Телефон ещё не выходил на связь" else "Нет связи с телефоном ребёнка ${age / 60} мин") }
            put("seen_age_sec", age?.toInt()); put("location_age_sec", age?.toInt()); put("battery", last?.battery)
        }
    }
    route("POST", "children/{id}/ring") { map.rings += child()["id"]!!.jsonPrimitive.content; null }
    route("POST", "children/{id}/wake") { map.wakes += child()["id"]!!.jsonPrimitive.content; null }
    // "Sound around" spends the family's bought seconds (billing audio_seconds_left) unless its sound is unlimited.
    route("GET", "children/{id}/audio") { audio(me.familyId, child()["id"]!!.jsonPrimitive.content) }
    route("POST", "children/{id}/audio/{action}") {
        val id = child()["id"]!!.jsonPrimitive.content
        val state = audio(me.familyId, id)
        val l = map.listening.getOrPut(id) { Listening() }
        when (params["action"]) {
            "start" -> if (l.since == null) {
                if (!state["unlimited"]!!.jsonPrimitive.boolean && state["remaining_sec"]!!.jsonPrimitive.int <= 0) throw Fail(402, "Минуты прослушивания закончились")
                l.since = now(); l.forced = false
            }
            "stop" -> spend(me.familyId, l)
            else -> throw Fail(400, "Неизвестная команда")
        }
        l.command = params["action"]!!
        audio(me.familyId, id)
    }
    route("GET", "children/{id}/geofences") { val id = child()["id"]!!.jsonPrimitive.content; JsonArray(map.zones.values.filter { it["child_id"]!!.jsonPrimitive.content == id }) }
    route("POST", "children/{id}/geofences") {
        val zone = zoneOf(body, buildJsonObject { put("id", newId("g")); put("child_id", child()["id"]!!) })
        map.zones[zone["id"]!!.jsonPrimitive.content] = zone
        zone
    }
    // PUT sends the whole zone, PATCH only the name; either way the given fields replace the stored ones.
    route("PUT", "geofences/{id}") { map.zones[params["id"]!!] = zoneOf(body, zone()); null }
    route("PATCH", "geofences/{id}") { map.zones[params["id"]!!] = zoneOf(body, zone()); null }
    route("DELETE", "geofences/{id}") { zone(); map.zones.remove(params["id"]!!); null }
    route("GET", "map/style", open = true) { buildJsonObject { put("version", 8); put("name", "stub"); putJsonObject("sources") {}; putJsonArray("layers") {} } }
    // The OSRM-style road match: the points it is given are the matched line, with full confidence.
    route("GET", "match/v1/driving/{coords}", open = true) {
        val pts = params["coords"]!!.split(';').map { p -> p.split(',').map { it.toDouble() } }
        if (pts.size < 2) throw Fail(400, "InvalidInput")
        buildJsonObject {
            put("code", "Ok")
            putJsonArray("matchings") { add(buildJsonObject { put("confidence", 1.0); putJsonObject("geometry") { put("type", "LineString"); put("coordinates", JsonArray(pts.map { JsonArray(it.map(::JsonPrimitive)) })) } }) }
        }
    }
    // The live socket of the caller's family.
    route("GET", "ws/family/{family}") {
        val family = params["family"]!!
        if (family != me.familyId) throw Fail(403, "Чужая семья")
        MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { map.sockets += family to webSocket }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { map.sockets.removeAll { it.second == webSocket }; webSocket.close(1000, null) }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { map.sockets.removeAll { it.second == webSocket } }
        })
    }
}

/** A zone from [body]'s fields on top of [base]; a blank name or a radius outside 10..5000 m: 400. */
private fun zoneOf(body: JsonElement?, base: JsonObject): JsonObject {
    val b = body as? JsonObject ?: throw Fail(400, "Нет данных зоны")
    val z = base + b.filterKeys { it in listOf("name", "latitude", "longitude", "radius_meters", "zone_type", "icon") }
    if (z["name"]?.jsonPrimitive?.contentOrNull.isNullOrBlank()) throw Fail(400, "Укажите название зоны")
    if (z["radius_meters"]?.jsonPrimitive?.doubleOrNull?.let { it in 10.0..5000.0 } != true) throw Fail(400, "Радиус от 10 до 5000 м")
    return JsonObject(z)
}

/** The child's listening state as AudioLimitResponse; a session that used up the budget stops here (forced_stop). */
private fun StubBackend.audio(familyId: String, childId: String): JsonObject {
    val l = map.listening.getOrPut(childId) { Listening() }
    val b = billingOf(familyId)
    val unlimited = b["audio_unlimited"]?.jsonPrimitive?.boolean == true
    var left = (b["audio_seconds_left"]?.jsonPrimitive?.int ?: 0) - (l.since?.let { ((now() - it) / 1000).toInt() } ?: 0)
    if (!unlimited && l.since != null && left <= 0) { spend(familyId, l); l.forced = true; left = 0 }
    left = left.coerceAtLeast(0)
    return buildJsonObject {
        put("unlimited", unlimited); put("remaining_sec", left); put("seconds_left", left); put("minutes_left", left / 60.0)
        put("active", l.since != null); put("forced_stop", l.forced); put("status", if (l.since != null) "listening" else "idle"); put("command", l.command)
    }
}

/** Ends a listening session, taking its seconds from the family's bought ones (not below zero). */
private fun StubBackend.spend(familyId: String, l: Listening) {
    val since = l.since ?: return
    l.since = null
    val b = billingOf(familyId)
    if (b["audio_unlimited"]?.jsonPrimitive?.boolean == true) return
    val left = ((b["audio_seconds_left"]?.jsonPrimitive?.int ?: 0) - ((now() - since) / 1000).toInt()).coerceAtLeast(0)
    billing[familyId] = JsonObject(b + mapOf("audio_seconds_left" to JsonPrimitive(left), "audio_minutes_left" to JsonPrimitive(left / 60.0)))
}
