// Part of the stand-in for the app's backend server, which is not in this repository.
package stub

import java.util.WeakHashMap
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private val billingStates = WeakHashMap<StubBackend, MutableMap<String, JsonObject>>()
/** Each family's billing status (BillingStatusResponse JSON) by family id; a family not in it is unpaid, waiting for payment. */
val StubBackend.billing get() = synchronized(billingStates) { billingStates.getOrPut(this) { HashMap() } }
fun StubBackend.billingOf(familyId: String) = billing[familyId] ?: billingJson(false, "waiting_payment")
/** A billing status as the app reads it (BillingStatusResponse). */
fun billingJson(active: Boolean, status: String, minutesLeft: Int = 0) = buildJsonObject {
    put("features_active", active); put("features_until", if (active) "2027-01-01T00:00:00Z" else null)
    put("audio_unlimited", false); put("audio_unlimited_until", JsonNull)
    put("audio_seconds_left", minutesLeft * 60); put("audio_minutes_left", minutesLeft.toDouble()); put("billing_status", status)
}
/** The location intervals a child may have (seconds); without paid features only [FREE_INTERVAL]. */
private val INTERVALS = listOf(5, 10, 15, 30, 60)
private const val FREE_INTERVAL = 30

fun StubBackend.profileRoutes() {
    route("GET", "billing/status") { billingOf(me.familyId) }
    // The interval is kept on the child's JSON as tracking_interval_sec.
    route("PUT", "children/{id}/tracking-interval") {
        val c = child()
        val sec = str("interval_sec")?.toIntOrNull()?.takeIf { it in INTERVALS } ?: throw Fail(400, "Недопустимый интервал")
        if (sec != FREE_INTERVAL && !billingOf(me.familyId)["features_active"]!!.jsonPrimitive.boolean) throw Fail(402, "Интервал доступен после оплаты")
        children[children.indexOf(c)] = JsonObject(c + ("tracking_interval_sec" to JsonPrimitive(sec)))
    }
}
