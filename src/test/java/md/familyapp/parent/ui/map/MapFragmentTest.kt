package md.familyapp.parent.ui.map

import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.map.MapViewModel
import app.update.AppUpdater
import java.time.Duration
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import md.familyapp.parent.FamilyApp
import md.familyapp.parent.R
import md.familyapp.parent.service.LocationWsService
import md.familyapp.parent.ui.main.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.Fix
import stub.StubBackend
import stub.billing
import stub.billingJson
import stub.map
import stub.pushLocation
import testing.startSignedIn
import testing.views
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class MapFragmentTest {
    private val stub = StubBackend()
    private val app get() = RuntimeEnvironment.getApplication() as FamilyApp

    @Before fun start() {
        stub.startSignedIn(familyId = "f1")
        // The offered update was put off today, so its dialog stays away.
        app.getSharedPreferences(AppUpdater.PREFS, 0).edit().putInt("skipped_code", 32).putLong("skipped_at", System.currentTimeMillis()).commit()
        // An uncaught exception, which ends the app on a phone, fails the test.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
    }

    @After fun stop() { Thread.currentThread().uncaughtExceptionHandler = null; stub.shutdown() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun until(f: () -> Boolean) = waitUntil(8000, cond = f)
    private fun AlertDialog.all() = views(window!!.decorView)
    /** Does [action] and returns the dialog it opens. */
    private fun opens(action: () -> Unit): AlertDialog {
        val before = ShadowDialog.getLatestDialog()
        action()
        until { ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }
    private fun AlertDialog.pick(i: Int) { listView.performItemClick(null, i, 0); idle() }
    private fun AlertDialog.ok() { getButton(BUTTON_POSITIVE).performClick(); idle() }
    private fun toast(t: String) = until { ShadowToast.getTextOfLatestToast() == t }

    /** The main screen, and its start tab, the map, once the child is selected. */
    private fun open(): MapFragment {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val f = a.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment as MapFragment
        until { f.viewModel.deviceId.value == "c1" }
        return f
    }
    private fun MapFragment.line(id: String) = mapStyle?.getSourceAs<GeoJsonSource>(id)?.json?.let { JSONObject(it).getJSONObject("geometry") }

    @Test fun liveMapShowsChildRouteStatusAndActions() {
        stub.billing["f1"] = billingJson(false, "waiting_payment", minutesLeft = 10)
        val f = open()
        val b = f.binding!!
        val seeded = listOf(28.8322 to 47.0245, 28.8400 to 47.0210, 28.8480 to 47.0175, 28.8560 to 47.0140, 28.8638 to 47.0105)
        until { f.line("c1#0")?.getJSONArray("coordinates").toString() == seeded.joinToString(",", "[", "]") { "[${it.first},${it.second}]" } }
        until { b.statusText.text.toString() == "Миша · 🟢 На связи · 🔋 76%" }
        val marker = f.childMarkers["c1"]!!
        assertEquals(LatLng(47.0105, 28.8638), marker.latLng)
        assertEquals(listOf("child-marker", 0.5f, "Миша · 76%", "#3b82f6"), listOf(marker.iconImage, marker.iconSize, marker.textField, marker.textColor))

        // The socket service MainActivity starts follows the family; a pushed fix moves the marker and extends the line.
        val ws = Robolectric.buildService(LocationWsService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        assertTrue(shadowOf(ws).lastForegroundNotification != null)
        until { stub.map.sockets.isNotEmpty() }
        stub.pushLocation("c1", 47.0150, 28.8700, 75)
        until { marker.latLng == LatLng(47.0150, 28.8700) && marker.textField == "Миша · 75%" }
        until { f.line("c1#1")?.getJSONArray("coordinates").toString() == "[[28.8638,47.0105],[28.87,47.015]]" }

        opens { b.btnRing.performClick() }.ok()
        toast("🔔 Сигнал отправлен")
        b.btnWake.performClick()
        until { stub.map.rings == listOf("c1") && stub.map.wakes == listOf("c1") }

        // The marker style dialog saves its five values and redraws the marker and the route.
        val d = opens { b.btnStyle.performClick() }
        d.all().first { (it as? TextView)?.text == "👧" }.performClick()
        d.all().first { it.contentDescription == "Зелёный" }.performClick()
        d.all().filterIsInstance<SeekBar>().zip(listOf(4, 8, 4)).forEach { (s, p) -> s.progress = p }
        d.ok()
        val prefs = f.markerSettings.prefs
        assertEquals(listOf("emo:👧", "#22c55e", 100f, 20f, 6f), listOf(prefs.getString("avatar_c1", null), prefs.getString("color_c1", null), prefs.getFloat("icon_size_c1", 0f), prefs.getFloat("name_size_c1", 0f), prefs.getFloat("width_c1", 0f)))
        val restyled = f.childMarkers["c1"]!!
        assertEquals(listOf("avatar-c1", 0.625f, 20f, "#22c55e"), listOf(restyled.iconImage, restyled.iconSize, restyled.textSize, restyled.textColor))
        assertTrue(f.mapStyle!!.images.containsKey("avatar-c1") && marker !in f.symbolManager!!.symbols)
        assertEquals(mapOf("line-color" to "#22c55e", "line-width" to 6f), f.mapStyle!!.getLayer("c1#0")!!.properties)

        // "Sound around": the countdown ticks once a second and is refreshed from the server every 15 s while listening.
        b.btnAudio.performClick()
        until { b.btnAudio.text == "🎧 Слушаем 10:00 · Остановить" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("🎧 Слушаем 9:57 · Остановить", b.btnAudio.text)
        stub.billing["f1"] = billingJson(false, "waiting_payment", minutesLeft = 15) // 5 more minutes bought meanwhile
        val polls = stub.hits.size
        for (i in 1..20) if (stub.hits.drop(polls).none { it.path == "/api/v1/children/c1/audio" }) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(100) }
        until { b.btnAudio.text.matches(Regex("🎧 Слушаем 14:\\d\\d · Остановить")) }
    }

    @Test fun oldFixesShowOfflineAndYesterdaysTripsAreDrawnForTheSelectedChildOnly() {
        val y = MapViewModel.dayStartMillisOffset(-1)
        stub.map.fixes["c1"] = (listOf(0, 2, 4, 120, 122, 124).map { m -> Fix(47.0 + m / 1000.0, 28.8 + m / 1000.0, y + 3_600_000L + m * 60_000L) } +
            Fix(47.01, 28.86, System.currentTimeMillis() - 45 * 60_000L, 40)).toMutableList()
        stub.children += JsonObject(stub.children[0] + mapOf("id" to JsonPrimitive("c2"), "name" to JsonPrimitive("Лена")))
        stub.map.fixes["c2"] = mutableListOf(Fix(47.02, 28.83, System.currentTimeMillis() - 60_000L, 90)) // no trips yesterday
        val f = open()
        until { f.childMarkers["c1"]?.textField?.startsWith("Миша · 40% · не в сети с ") == true }
        until { f.binding!!.statusText.text.toString() == "Миша · 🔴 Нет связи с телефоном ребёнка 45 мин · 🔋 40%" }
        f.binding!!.btnHistory.performClick()
        until { f.mapStyle!!.getLayer("history#trip1") != null && f.symbolManager!!.symbols.count { it.textField?.matches(Regex("[▶■] [12]")) == true } == 4 }
        assertEquals("MultiLineString", f.line("history#trip0")!!.getString("type"))

        // The other child had no trips: the first child's trips and marks leave the map.
        f.binding!!.statusText.performClick()
        until { f.viewModel.deviceId.value == "c2" }
        f.binding!!.btnHistory.performClick()
        toast("За прошлые сутки поездок нет")
        assertEquals(emptyList<String>(), f.mapStyle!!.layers.map { it.id }.filter { it.startsWith("history") })
        assertEquals(emptyList<String>(), f.symbolManager!!.symbols.mapNotNull { it.textField }.filter { it.matches(Regex("[▶■] \\d")) })

        // The server no longer knows the first child: its day route fails to load, and the map goes on.
        stub.children.removeAt(0)
        val before = stub.hits.size
        f.binding!!.statusText.performClick()
        until { stub.hits.drop(before).any { it.path == "/api/v1/children/c1/locations" } }
        f.binding!!.statusText.performClick()
        until { f.viewModel.deviceId.value == "c2" && f.binding!!.statusText.text.startsWith("Лена") }
    }

    @Test fun safeZonesAreAddedListedRenamedShownAndDeleted() {
        val f = open()
        f.binding!!.btnZones.performClick()
        toast("Зон нет. Зажмите карту чтобы добавить")

        // Long-press, "Дом" with a blank name (the default) and 200 m; then "Другое место" named "Кружок", 50 m.
        opens { opens { f.map!!.longClickListeners.single().onMapLongClick(LatLng(47.02, 28.85)) }.pick(0) }.ok()
        toast("✅ Зона «Дом» создана!")
        opens { opens { f.map!!.longClickListeners.single().onMapLongClick(LatLng(47.03, 28.86)) }.pick(4) }.run { all().filterIsInstance<EditText>().single().setText("Кружок"); all().filterIsInstance<SeekBar>().single().progress = 0; ok() }
        until { stub.map.zones.size == 2 }
        val (home, club) = stub.map.zones.values.toList()
        assertEquals(buildJsonObject { put("id", home["id"]!!); put("child_id", "c1"); put("name", "Дом"); put("latitude", 47.02); put("longitude", 28.85); put("radius_meters", 200.0); put("zone_type", "permanent"); put("icon", "home") }, home)
        assertEquals(listOf("Кружок", "custom", 50.0), listOf(club["name"]!!.let { (it as JsonPrimitive).content }, (club["icon"] as JsonPrimitive).content, (club["radius_meters"] as JsonPrimitive).content.toDouble()))

        // The list, each zone's menu: rename (the stub keeps the name), show on the map, delete after confirmation.
        val list = opens { f.binding!!.btnZones.performClick() }
        assertEquals(listOf("🏠 Дом  (200м)", "📍 Кружок  (50м)"), (0 until list.listView.count).map { list.listView.adapter.getItem(it).toString() })
        opens { opens { list.pick(0) }.pick(0) }.run { all().filterIsInstance<EditText>().single().setText("Дача"); ok() }
        until { (stub.map.zones[home["id"].let { (it as JsonPrimitive).content }]!!["name"] as JsonPrimitive).content == "Дача" }
        toast("✅ Переименовано")
        until { f.geofenceSymbols.map { it.textField } == listOf("🏠 Дача", "📍 Кружок") }
        opens { opens { f.binding!!.btnZones.performClick() }.pick(1) }.pick(2)
        assertEquals(LatLng(47.03, 28.86) to 16.0, f.map!!.cameraPosition!!.let { it.target to it.zoom })
        opens { opens { opens { f.binding!!.btnZones.performClick() }.pick(1) }.pick(1) }.ok()
        toast("Зона удалена")
        assertEquals(1, stub.map.zones.size)

        // A rename that fails (the zone is gone from the server meanwhile) says so.
        val rename = opens { opens { opens { f.binding!!.btnZones.performClick() }.pick(0) }.pick(0) }
        stub.map.zones.clear()
        rename.ok()
        toast("Ошибка переименования зоны")
    }
}
