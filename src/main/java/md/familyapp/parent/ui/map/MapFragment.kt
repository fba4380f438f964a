package md.familyapp.parent.ui.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.handlers.DialogActionListener
import app.map.refreshDevices
import app.map.DeviceStatusJob
import app.map.fetchDeviceDetails
import app.map.GeoJsonLineBuilder
import app.map.GeofenceLoader
import app.map.GeofenceMenuListener
import app.map.HiltFragmentBase
import app.map.MapPollingTask
import app.map.MapSeekBarListener
import app.map.MapStyleLoadedListener
import app.map.MapViewModel
import app.map.MarkerStyleDialogListener
import app.map.OsrmMatch
import app.map.RadiusSeekListener
import app.map.RouteDrawJob
import app.map.RouteLoader
import app.map.RouteRefreshJob
import app.map.TimedPoint
import app.map.RouteLineJob
import app.map.ZoneDialogListener
import app.map.ZoneLoadJob
import app.map.loadRoute
import app.map.loadRouteHistory
import app.map.drawMatchedRoute
import app.map.wakeChild
import app.session.store.ChildStyleStore
import dagger.hilt.android.AndroidEntryPoint
import databinding.MapBinding
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import md.familyapp.parent.R
import md.familyapp.parent.data.api.apiBaseUrl
import md.familyapp.parent.data.api.sharedHttp
import md.familyapp.parent.data.model.AudioLimitResponse
import md.familyapp.parent.data.model.GeofenceResponse
import md.familyapp.parent.data.model.RouteResponse
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.plugins.annotation.Symbol
import org.maplibre.android.plugins.annotation.SymbolManager
import org.maplibre.android.plugins.annotation.SymbolOptions
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.GeoJsonSource
import retrofit2.HttpException
import util.PolylineEncoder
import util.TimestampParser

/**
 * The map tab: each child's marker at its last place, moved by the live events of LocationWsService; today's route;
 * yesterday's trips; the selected child's connection and battery; ring, wake and "sound around"; the marker style;
 * and the safe zones (long-press to add, the list with each zone's menu). Route and marker state is kept per child
 * id; route layers are named by child id ("<id>" the day line, "<id>#<n>" its trips and live tail, "<id>#gap<n>"
 * the dashed gaps between them). Tapping the status line selects the next child.
 */
@AndroidEntryPoint
class MapFragment : HiltFragmentBase(0) {
    lateinit var markerSettings: ChildStyleStore
    val viewModel: MapViewModel by viewModels()
    @JvmField var binding: MapBinding? = null
    var map: MapLibreMap? = null
    var mapStyle: Style? = null
    var symbolManager: SymbolManager? = null
    var routeErrorShown = false
    fun isRouteErrorShown() = routeErrorShown
    var routeDayStart = 0L
    @JvmField var audioActive = false
    @JvmField var tickCount = 0
    @JvmField val tickHandler = Handler(Looper.getMainLooper())
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    val liveEventHandler = Handler(Looper.getMainLooper())
    val geofenceSymbols = ArrayList<Symbol>()
    @JvmField val childMarkers = LinkedHashMap<String, Symbol>()
    val batteryLevels = HashMap<String, Int>()
    val lastLocations = LinkedHashMap<String, LatLng>()
    @JvmField val lastUpdateTimes = HashMap<String, Long>()
    val lastSeenTimes = HashMap<String, Long>()
    val lastFetchTimes = HashMap<String, Long>()
    val offlineSince = HashMap<String, Long>()
    @JvmField val stayStartTimes = HashMap<String, Long>()
    @JvmField val longStayTimes = HashMap<String, Long>()
    val inFlight = HashSet<String>()
    val pendingPoints = HashMap<String, MutableList<LatLng>>()
    val tripPoints = HashMap<String, MutableList<LatLng>>()
    val tripTimes = HashMap<String, MutableList<Long>>()
    val routeTrips = HashMap<String, List<JSONArray>>()
    val cachedRoute = HashMap<String, JSONArray>()
    val cachedRouteSize = HashMap<String, Int>()
    /** The start and end marks of yesterday's trips, removed with the history lines (clearHistory). */
    private val historySymbols = ArrayList<Symbol>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        MapLibre.getInstance(requireContext())
        return MapBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding!!
        val owner = viewLifecycleOwner
        matchBase = apiBaseUrl(requireContext())
        b.mapView.onCreate(savedInstanceState)
        b.mapView.getMapAsync { m -> map = m; m.setStyle(matchBase + "map/style", MapStyleLoadedListener(this, m)) }
        viewModel.routeState.observe(owner) { s ->
            val loc = s?.location ?: return@observe
            lastLocations[s.childId] = LatLng(loc.latitude, loc.longitude)
            loc.batteryLevel?.let { batteryLevels[s.childId] = it }
            TimestampParser.parseMillis(loc.recordedAt)?.let { lastUpdateTimes[s.childId] = it; lastSeenTimes[s.childId] = it }
            refreshChild(s.childId)
        }
        // Any new zone list (device chosen, a rename, the poll) redraws the selected child's zones.
        viewModel.geofences.observe(owner) { viewModel.deviceId.value?.let { id -> owner.lifecycleScope.launch { GeofenceLoader(id, this@MapFragment).invokeSuspend() } } }
        viewModel.audioLimit.observe(owner, ::updateAudioButton)
        viewModel.diagnosticsHint.observe(owner) { hint -> hint?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show(); viewModel.diagnosticsHint.value = null } }
        viewModel.hasHistory.observe(owner) { clearHistory(); if (it == true) drawHistory() }
        // The polled day history draws the day line of a child whose route the server did not give.
        viewModel.dayRoute.observe(owner) { pts ->
            val id = viewModel.deviceId.value
            if (id != null && routeTrips[id] == null && pts.size >= 2) owner.lifecycleScope.launch { drawMatchedRoute(pts.map { LatLng(it.lat, it.lon) }, id) }
        }
        b.statusText.setOnClickListener { viewModel.devices.value?.let { ds -> if (ds.size > 1) selectChild(ds[(ds.indexOfFirst { it.id == viewModel.deviceId.value } + 1) % ds.size].id) } }
        b.btnRing.setOnClickListener {
            selected()?.let { d ->
                AlertDialog.Builder(requireContext()).setTitle("Позвонить на телефон?").setMessage("Телефон «${d.name}» зазвонит даже в беззвучном режиме")
                    .setPositiveButton("Позвонить", DialogActionListener(3, this, d.id)).setNegativeButton("Отмена", null).show()
            }
        }
        b.btnWake.setOnClickListener {
            val id = viewModel.deviceId.value ?: return@setOnClickListener
            viewModel.viewModelScope.launch { wakeChild(viewModel, id) }
            Toast.makeText(requireContext(), "⏰ Приложение ребёнка разбужено", Toast.LENGTH_SHORT).show()
        }
        b.btnZones.setOnClickListener { viewModel.deviceId.value?.let { id -> owner.lifecycleScope.launch { ZoneLoadJob(id, this@MapFragment)() } } }
        b.btnHistory.setOnClickListener { viewModel.deviceId.value?.let { id -> viewModel.viewModelScope.launch { loadRouteHistory(viewModel, id) } } }
        b.btnStyle.setOnClickListener { viewModel.deviceId.value?.let(::showMarkerStyleDialog) }
        b.btnAudio.setOnClickListener {
            val id = viewModel.deviceId.value ?: return@setOnClickListener
            owner.lifecycleScope.launch {
                try {
                    viewModel.mutableAudioLimit.value = viewModel.apiService.audioCommand(id, if (audioActive) "stop" else "start")
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), if (e is HttpException) MapViewModel.parseErrorDetail(viewModel, e, "Звук вокруг недоступен") else "Нет связи с сервером", Toast.LENGTH_LONG).show()
                }
            }
        }
        owner.lifecycleScope.launch { loadDevices() }
        owner.lifecycleScope.launch { refreshDevices(this@MapFragment) }
        tickHandler.post(MapPollingTask(this, 0))
        mainHandler.postDelayed(MapPollingTask(this, 1), 60_000L)
    }

    override fun onStart() { super.onStart(); binding?.mapView?.onStart() }

    override fun onStop() { binding?.mapView?.onStop(); super.onStop() }

    override fun onDestroyView() {
        listOf(tickHandler, mainHandler, liveEventHandler).forEach { it.removeCallbacksAndMessages(null) }
        binding?.mapView?.onDestroy()
        binding = null
        symbolManager = null
        mapStyle = null
        super.onDestroyView()
    }

    private fun selected() = viewModel.devices.value?.firstOrNull { it.id == viewModel.deviceId.value }

    /** The family's children: colours handed out, each one's fix and day route loaded, the first (or kept) one selected. */
    private suspend fun loadDevices() {
        val devices = runCatching { viewModel.apiService.getDevices() }.getOrNull()
        val b = binding ?: return
        if (devices.isNullOrEmpty()) {
            b.statusText.text = if (devices == null) "Не удалось загрузить детей" else "Добавьте ребёнка на вкладке «Дети»"
            return
        }
        viewModel.devices.value = devices
        markerSettings.assignColors(devices.map { it.id })
        for (d in devices) {
            viewModel.viewModelScope.launch { fetchDeviceDetails(viewModel, d.id) }
            viewLifecycleOwner.lifecycleScope.launch { RouteLoader(d.id, this@MapFragment).invokeSuspend() }
        }
        selectChild(viewModel.deviceId.value?.takeIf { id -> devices.any { it.id == id } } ?: devices.first().id)
    }

    private fun selectChild(id: String) {
        viewModel.selectDevice(id)
        viewModel.loadDeviceData(id)
        updateDeviceStatus()
        lastLocations[id]?.let { map?.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(it).zoom(14.0).build())) }
    }

    /** Re-creates the markers and zones on a newly loaded style. */
    fun refreshSymbols() {
        lastLocations.keys.toList().forEach(::updateChildMarker)
        viewModel.deviceId.value?.let { id -> viewLifecycleOwner.lifecycleScope.launch { GeofenceLoader(id, this@MapFragment).invokeSuspend() } }
    }

    /** Checks every child's connection; one without internet loses its battery on the marker (DeviceStatusJob). */
    fun refreshMarkers() {
        viewModel.devices.value?.forEach { d -> viewLifecycleOwner.lifecycleScope.launch { DeviceStatusJob(this@MapFragment, d)() } }
    }

    /** The child's marker, and for the selected child also the status line. */
    fun refreshChild(childId: String) {
        updateChildMarker(childId)
        if (childId == viewModel.deviceId.value) updateDeviceStatus()
    }

    /** After a style change: the marker is made anew and the route redrawn in the new colour and width. */
    fun refreshChildMarker(childId: String) {
        childMarkers.remove(childId)?.let { symbolManager?.delete(it) }
        updateChildMarker(childId)
        redrawRoute(childId)
    }

    /**
     * Places (or moves) the child's marker at its last location, in its style: the chosen avatar on a circle of its
     * colour (else the default child icon) scaled to its icon size, and its name, battery and state in its name size.
     * A child silent for more than 30 minutes is shown offline.
     */
    fun updateChildMarker(childId: String) {
        val sm = symbolManager ?: return
        val at = lastLocations[childId] ?: return
        lastUpdateTimes[childId]?.let { if (System.currentTimeMillis() - it > OFFLINE_MS) offlineSince.putIfAbsent(childId, it) }
        val avatar = markerSettings.getAvatar(childId)?.removePrefix("emo:").orEmpty()
        val color = markerSettings.getColor(childId) ?: ROUTE_COLORS[0]
        if (avatar.isNotEmpty()) mapStyle?.addImage("avatar-$childId", markerBitmap(avatar, color))
        val s = childMarkers.getOrPut(childId) { sm.create(SymbolOptions().withLatLng(at)) }
        s.latLng = at
        s.iconImage = if (avatar.isEmpty()) "child-marker" else "avatar-$childId"
        s.iconSize = (markerSettings.getIconSize(childId) ?: 80f) / 160f
        s.textSize = markerSettings.prefs.getFloat("name_size_$childId", 14f)
        s.textColor = color
        updateSymbol(childId)
    }

    /** The marker's text: name, battery, and since when the child is offline or staying put. */
    fun updateSymbol(childId: String) {
        val s = childMarkers[childId] ?: return
        val time = SimpleDateFormat("HH:mm")
        s.textField = listOfNotNull(
            viewModel.devices.value?.firstOrNull { it.id == childId }?.name, batteryLevels[childId]?.let { "$it%" },
            offlineSince[childId]?.let { "не в сети с ${time.format(Date(it))}" } ?: longStayTimes[childId]?.let { "на месте с ${time.format(Date(it))}" },
        ).joinToString(" · ")
        symbolManager?.update(s)
    }

    /** The selected child's connection (checked now) and battery on the status line. */
    fun updateDeviceStatus() {
        val id = viewModel.deviceId.value ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val (status, message) = viewModel.checkConnection(id).also { viewModel.connectionStatus = it }
            binding?.statusText?.text = listOfNotNull(selected()?.name, (if (status == "ok") "🟢 " else "🔴 ") + message, batteryLevels[id]?.let { "🔋 $it%" }).joinToString(" · ")
        }
    }

    /** The "sound around" button: off, listening with the seconds left, or the day's limit used up. */
    fun updateAudioButton(state: AudioLimitResponse?) {
        audioActive = state?.active == true
        val left = state?.remainingSec ?: 0
        binding?.btnAudio?.text = when {
            state == null || !audioActive && state.unlimited -> "🎧 Звук вокруг"
            audioActive -> if (state.unlimited) "🎧 Слушаем · Остановить" else "🎧 Слушаем %d:%02d · Остановить".format(left / 60, left % 60)
            left <= 0 -> "🎧 Лимит на сегодня исчерпан"
            else -> "🎧 Звук вокруг · осталось %d:%02d".format(left / 60, left % 60)
        }
    }

    /**
     * A "location" event from the socket: the child's marker moves there at once, the point joins the live tail
     * (matched to roads by loadRoute) and, at most once a minute, the day's route is fetched again.
     */
    fun applyLiveEvent(event: JSONObject) {
        val id = event.optString("device_id")
        if (binding == null || event.optString("type") != "location" || id.isEmpty()) return
        val p = LatLng(event.getDouble("latitude"), event.getDouble("longitude"))
        val t = TimestampParser.parseMillis(event.optString("recorded_at")) ?: System.currentTimeMillis()
        if (event.has("battery_level")) batteryLevels[id] = event.getInt("battery_level")
        // Moving more than STAY_M starts a new stay; MapPollingTask marks stays longer than 30 minutes.
        if (lastLocations[id]?.let { it.distanceTo(p) <= STAY_M } != true) { stayStartTimes[id] = t; longStayTimes.remove(id) }
        lastLocations[id] = p
        lastUpdateTimes[id] = t
        lastSeenTimes[id] = t
        offlineSince.remove(id)
        val pts = tripPoints.getOrPut(id) { mutableListOf() }.apply { add(p) }.toList()
        val times = tripTimes.getOrPut(id) { mutableListOf() }.apply { add(t) }.toList()
        updateChildMarker(id)
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch { loadRoute(pts, id, times) }
        if (inFlight.add(id)) owner.lifecycleScope.launch { RouteRefreshJob((60_000L - (System.currentTimeMillis() - (lastFetchTimes[id] ?: System.currentTimeMillis()))).coerceAtLeast(0L), this@MapFragment, id)() }
    }

    /**
     * The server's route of the day: its trips are drawn as they are, the marker goes to its marker point (offline
     * when older than 30 minutes), and the live tail restarts at its last point. With [preserveFuture], live points
     * newer than that last point stay in the tail.
     */
    fun applyRouteResponse(childId: String, response: RouteResponse, preserveFuture: Boolean) {
        routeTrips[childId] = response.trips.filter { it.coords.size >= 2 }.map { t -> JSONArray(t.coords.map { JSONArray(it) }) }
        (response.marker ?: response.last)?.let { m ->
            lastLocations[childId] = LatLng(m.lat, m.lon)
            TimestampParser.parseMillis(m.ts)?.let { t ->
                lastUpdateTimes[childId] = t
                lastSeenTimes[childId] = t
                if (System.currentTimeMillis() - t > OFFLINE_MS) offlineSince[childId] = t else offlineSince.remove(childId)
            }
        }
        val last = response.last
        val lastT = TimestampParser.parseMillis(last?.ts) ?: 0L
        val pts = tripPoints[childId].orEmpty()
        val times = tripTimes[childId].orEmpty()
        val keep = if (preserveFuture && pts.size == times.size) pts.indices.filter { times[it] > lastT } else emptyList()
        tripPoints[childId] = (listOfNotNull(last?.let { LatLng(it.lat, it.lon) }) + keep.map { pts[it] }).toMutableList()
        tripTimes[childId] = (listOfNotNull(last?.let { lastT }) + keep.map { times[it] }).toMutableList()
        cachedRoute.remove(childId)
        cachedRouteSize.remove(childId)
        redrawRoute(childId)
        refreshChild(childId)
    }

    /** The child's trips and live tail (matched if loadRoute has it, else raw), with a dashed line over each gap between them. */
    fun redrawRoute(childId: String) {
        removeRouteLayers(childId)
        val tail = cachedRoute[childId] ?: tripPoints[childId]?.takeIf { it.size >= 2 }?.let(::toCoordinateArray)
        val lines = (routeTrips[childId].orEmpty() + listOfNotNull(tail)).map { PolylineEncoder.toPoints(it) }
        lines.forEachIndexed { i, line ->
            drawRouteLayer("$childId#$i", toLineFeature(line), false)
            val gap = listOf(lines.getOrNull(i - 1)?.lastOrNull() ?: return@forEachIndexed, line.first())
            if (gap[0].distanceTo(gap[1]) > STAY_M) drawRouteLayer("$childId#gap$i", toLineFeature(gap), true)
        }
    }

    /** A line of the child the id names (before any '#'), in its colour and line width; dashed for gaps and guesses. */
    fun drawRouteLayer(id: String, geoJson: String, dashed: Boolean) {
        val child = id.substringBefore('#')
        drawLine(id, geoJson, markerSettings.getColor(child) ?: ROUTE_COLORS[0], markerSettings.prefs.getFloat("width_$child", 4f), dashed)
    }

    fun drawTripLayer(index: Int, routeId: String, geoJson: String, color: String) = drawLine("$routeId#trip$index", geoJson, color, 4f, false)

    private fun drawLine(id: String, geoJson: String, color: String, width: Float, dashed: Boolean) {
        val style = mapStyle ?: return
        style.getSourceAs<GeoJsonSource>(id)?.setGeoJson(geoJson) ?: style.addSource(GeoJsonSource(id, geoJson))
        style.removeLayer(id)
        style.addLayer(LineLayer(id, id).withProperties(*listOfNotNull(PropertyFactory.lineColor(color), PropertyFactory.lineWidth(width), if (dashed) PropertyFactory.lineDasharray(arrayOf(2f, 2f)) else null).toTypedArray()))
    }

    /** The numbered start and end marks of one of yesterday's trips. */
    fun addRouteMarkers(routeId: String, index: Int, start: LatLng, end: LatLng, color: String) {
        val sm = symbolManager ?: return
        historySymbols += sm.create(SymbolOptions().withLatLng(start).withTextField("▶ ${index + 1}").withTextColor(color))
        historySymbols += sm.create(SymbolOptions().withLatLng(end).withTextField("■ ${index + 1}").withTextColor(color))
    }

    fun removeRouteLayers(childId: String) = removeLayers { it == childId || it.startsWith("$childId#") }

    fun removeGapLayers(childId: String) = removeLayers { it.startsWith("$childId#gap") }

    private fun removeLayers(which: (String) -> Boolean) {
        val style = mapStyle ?: return
        style.layers.map { it.id }.filter(which).forEach { style.removeLayer(it); style.removeSource(it) }
    }

    /** Removes yesterday's lines and marks, so the map shows only what the last history load gave. */
    private fun clearHistory() {
        historySymbols.forEach { symbolManager?.delete(it) }
        historySymbols.clear()
        removeRouteLayers("history")
    }

    /** Yesterday, as loadRouteHistory left it: the server's trips (numbered, coloured), else the raw points dashed. */
    private fun drawHistory() {
        val route = viewModel.lastRoute
        val owner = viewLifecycleOwner
        if (route != null) {
            val groups = ArrayList(route.second.trips.map { t -> t.coords.map { TimedPoint(LatLng(it[1], it[0]), 0L) } }.filter { it.size >= 2 })
            owner.lifecycleScope.launch { RouteDrawJob(groups, this@MapFragment, "history")() }
        } else {
            val pts = viewModel.historyPoints.value.orEmpty().map { LatLng(it.lat, it.lon) }
            owner.lifecycleScope.launch { RouteLineJob(this@MapFragment, pts, "history")() }
        }
    }

    /** The points matched to roads, in chunks of up to 95 that overlap by a point; a chunk that fails stays as it is. */
    suspend fun snapRoute(points: List<TimedPoint>): JSONArray = withContext(Dispatchers.IO) {
        val raw = points.map { it.point }
        val out = JSONArray()
        for (i in raw.indices step 95) {
            val chunk = raw.subList(maxOf(i - 1, 0), minOf(i + 95, raw.size))
            appendAll(out, runCatching { matchRoute(0, chunk) }.getOrElse { toCoordinateArray(chunk) })
        }
        out
    }

    /** The matched line as a GeoJSON Feature (GeoJsonLineBuilder), or null. */
    @Suppress("UNCHECKED_CAST")
    suspend fun snapRouteAsync(points: List<LatLng>): String? =
        withContext(Dispatchers.IO, GeoJsonLineBuilder(points, this, null) as suspend CoroutineScope.() -> String?)

    /** Each inner coordinate becomes the mean of itself and its two neighbours; the ends stay. */
    fun smoothCoordinates(coords: JSONArray): JSONArray {
        val n = coords.length()
        if (n < 3) return coords
        return JSONArray((0 until n).map { i ->
            if (i == 0 || i == n - 1) coords.getJSONArray(i)
            else JSONArray((0..1).map { k -> (coords.getJSONArray(i - 1).getDouble(k) + coords.getJSONArray(i).getDouble(k) + coords.getJSONArray(i + 1).getDouble(k)) / 3 })
        })
    }

    fun toCoordinateArray(points: List<LatLng>): JSONArray = coordinatesOf(points)

    /** Drops the jitter at a segment's end: the segment ends at the first fix of its last stop (within STAY_M of its last fix). */
    fun trimTail(points: List<TimedPoint>): List<TimedPoint> {
        val last = points.lastOrNull() ?: return points
        var k = points.size - 1
        while (k > 0 && points[k - 1].point.distanceTo(last.point) <= STAY_M) k--
        return points.subList(0, k + 1)
    }

    /** At most MAX_POINTS points, taken evenly, the last one kept. */
    fun thinPoints(points: List<LatLng>): List<LatLng> {
        if (points.size <= MAX_POINTS) return points
        val step = points.size / MAX_POINTS.toDouble()
        return (0 until MAX_POINTS - 1).map { points[(it * step).toInt()] } + points.last()
    }

    /** Points that never leave 60 m of their median centre: standing, not a trip. */
    fun isTightCluster(points: List<LatLng>): Boolean = medianCenter(points).let { c -> points.all { it.distanceTo(c) <= 60.0 } }

    fun medianCenter(points: List<LatLng>): LatLng = median(points)

    fun addGeofence(point: LatLng, icon: String, name: String, oneTime: Boolean) {
        val sm = symbolManager ?: return
        val emoji = ZONE_ICONS[icon] ?: icon.takeIf { it.length <= 2 } ?: "📍"
        geofenceSymbols += sm.create(SymbolOptions().withLatLng(point).withTextField("$emoji $name".trim()).withTextColor(if (oneTime) "#f97316" else "#16a34a"))
    }

    /** The name and radius dialog of a new zone; a blank name takes the hinted default (ZoneDialogListener). */
    fun showAddPlaceDialog(point: LatLng, zoneType: String, defaultName: String, icon: String) {
        val ctx = requireContext()
        val name = EditText(ctx).apply { hint = defaultName.ifEmpty { "Новая зона" } }
        val label = TextView(ctx)
        val radius = SeekBar(ctx).apply { max = 19; setOnSeekBarChangeListener(RadiusSeekListener(label, 0)); progress = 3 }
        AlertDialog.Builder(ctx).setTitle(if (zoneType == "one_time") "⏳ Разовое место" else "Новое место")
            .setView(LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 24, 48, 0); addView(name); addView(label); addView(radius) })
            .setPositiveButton("Создать", ZoneDialogListener(name, radius, this, point, zoneType, icon, defaultName))
            .setNegativeButton("Отмена", null).show()
    }

    /** A zone picked from the list opens its menu: rename, delete, show on the map (GeofenceMenuListener modes 1 and 0). */
    fun showRenameDialog(geofence: GeofenceResponse, deviceId: String) = GeofenceMenuListener(this, listOf(geofence), deviceId, 1).onClick(null, 0)

    /** Avatar, colour, icon size, name size and line width of the child's marker, with a preview; saved by MarkerStyleDialogListener. */
    private fun showMarkerStyleDialog(id: String) {
        val ctx = requireContext()
        val name = selected()?.name
        val avatar = Ref.ObjectRef<String?>().apply { element = markerSettings.getAvatar(id) }
        val color = Ref.ObjectRef<String>().apply { element = markerSettings.getColor(id) ?: ROUTE_COLORS[0] }
        val iconSize = Ref.LongRef().apply { element = (markerSettings.getIconSize(id) ?: 80f).toLong() }
        val nameSize = Ref.IntRef().apply { element = markerSettings.prefs.getFloat("name_size_$id", 14f).toInt() }
        val width = Ref.IntRef().apply { element = markerSettings.prefs.getFloat("width_$id", 4f).toInt() }
        val preview = ImageView(ctx)
        val box = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 24, 48, 0); addView(preview) }
        fun row(title: String, items: List<Pair<String, String>>, pick: (String) -> Unit) {
            box.addView(TextView(ctx).apply { text = title })
            box.addView(LinearLayout(ctx).apply {
                items.forEach { (value, label) ->
                    addView(TextView(ctx).apply {
                        text = if (value.startsWith("#")) "●" else label
                        if (value.startsWith("#")) { setTextColor(Color.parseColor(value)); contentDescription = label }
                        textSize = 26f
                        setPadding(12, 8, 12, 8)
                        setOnClickListener { pick(value); loadIcon(nameSize, preview, ctx, avatar, color, this@MapFragment, name, id, iconSize) }
                    })
                }
            })
        }
        fun seek(title: String, steps: Int, at: Int, listener: SeekBar.OnSeekBarChangeListener) {
            box.addView(TextView(ctx).apply { text = title })
            box.addView(SeekBar(ctx).apply { max = steps; progress = at; setOnSeekBarChangeListener(listener) })
        }
        row("Аватар", AVATARS.map { it to it.ifEmpty { "—" } }) { avatar.element = it.ifEmpty { null }?.let { e -> "emo:$e" } }
        row("Цвет", ChildStyleStore.colorHexes.zip(ChildStyleStore.colorNames)) { color.element = it }
        seek("Размер значка", 4, ((iconSize.element - 60) / 10).toInt(), MapSeekBarListener(iconSize, preview, ctx, avatar, color, this, name, id, nameSize))
        seek("Размер имени", 8, nameSize.element - 12, MapSeekBarListener(nameSize, preview, ctx, avatar, color, this, name, id, iconSize))
        seek("Толщина линии", 8, width.element - 2, RadiusSeekListener(width, 1))
        loadIcon(nameSize, preview, ctx, avatar, color, this, name, id, iconSize)
        AlertDialog.Builder(ctx).setTitle("Маркер: ${name.orEmpty()}").setView(ScrollView(ctx).apply { addView(box) })
            .setPositiveButton("Сохранить") { d, w ->
                val icon = Ref.IntRef().apply { element = iconSize.element.toInt() }
                MarkerStyleDialogListener(this, id, avatar, color, icon, Ref.FloatRef().apply { element = nameSize.element.toFloat() }, Ref.FloatRef().apply { element = width.element.toFloat() }).onClick(d, w)
            }
            .setNegativeButton("Отмена", null).show()
    }

    companion object {
        /** Colours of yesterday's trips, by trip. */
        val ROUTE_COLORS = arrayOf("#3b82f6", "#22c55e", "#f59e0b", "#8b5cf6", "#ec4899")
        /** Where the map starts before any child is known (Chișinău). */
        val startCenter = LatLng(47.0105, 28.8638)
        /** No fix for this long (ms) shows the child offline. */
        const val OFFLINE_MS = 1_800_000L
        /** Fixes further apart in time than this (ms) belong to different trips. */
        const val GAP_MS = 600_000L
        /** Faster than this (m/s) from the last kept fix is a teleport glitch. */
        const val TELEPORT_MPS = 70.0
        /** Fixes within this distance (m) count as staying at one place. */
        const val STAY_M = 40.0
        const val MAX_POINTS = 500
        val AVATARS = listOf("", "🧒", "👦", "👧", "⭐", "🐱", "⚽")
        val ZONE_ICONS = mapOf("home" to "🏠", "school" to "🏫", "kindergarten" to "🏡", "section" to "⚽", "one_time" to "⏳", "custom" to "📍")
        /** The road-matching service's base: the API base URL (set when the map opens). */
        var matchBase = ""

        @JvmStatic suspend fun snapRoute(fragment: MapFragment, points: List<TimedPoint>) = fragment.snapRoute(points)
        fun smoothCoordinates(fragment: MapFragment, coords: JSONArray) = fragment.smoothCoordinates(coords)

        /** The untimed day line of a child, replacing its route layers. */
        fun drawRoute(fragment: MapFragment, childId: String, geoJson: String) {
            fragment.removeRouteLayers(childId)
            fragment.drawRouteLayer(childId, geoJson, false)
        }

        /** A smoothed line through the points. */
        fun lineFeatureOf(fragment: MapFragment, points: List<LatLng>) = toLineFeature(PolylineEncoder.toPoints(fragment.smoothCoordinates(coordinatesOf(points))))

        fun toLineFeature(points: List<LatLng>): String = feature("LineString", coordinatesOf(points))

        /** Lines split where two consecutive points are more than 1 km apart, a jump the matching could not join. */
        fun toMultiLineFeature(points: List<LatLng>): String {
            val parts = ArrayList<MutableList<LatLng>>()
            points.forEachIndexed { i, p -> if (i == 0 || points[i - 1].distanceTo(p) > 1000.0) parts += mutableListOf(p) else parts.last() += p }
            return feature("MultiLineString", JSONArray(parts.map(::coordinatesOf)))
        }

        /**
         * Matches points to roads with the OSRM-style match service (GET match/v1/driving/lon,lat;…). A failed or
         * unsure match (confidence below 0.5) is tried again with wider search radii, twice at most; then the points
         * stay as they are.
         */
        @JvmStatic fun matchRoute(attempt: Int, points: List<LatLng>): JSONArray {
            if (points.size < 2) return coordinatesOf(points)
            val url = matchBase + "match/v1/driving/" + points.joinToString(";") { "${it.longitude},${it.latitude}" } +
                "?geometries=geojson&overview=full&radiuses=" + points.joinToString(";") { "${25 * (attempt + 1)}" }
            val match = runCatching {
                sharedHttp.newCall(Request.Builder().url(url).build()).execute().use { r ->
                    JSONObject(r.body!!.string()).getJSONArray("matchings").getJSONObject(0).let { OsrmMatch(it.getJSONObject("geometry").getJSONArray("coordinates"), it.optDouble("confidence")) }
                }
            }.getOrNull()
            return when {
                match != null && match.confidence >= 0.5 -> match.coords
                attempt < 2 -> matchRoute(attempt + 1, points)
                else -> coordinatesOf(points)
            }
        }

        @JvmStatic fun appendAll(target: JSONArray, items: JSONArray) { for (i in 0 until items.length()) target.put(items.get(i)) }

        /** Drops a fix that would need more than TELEPORT_MPS from the last kept one; fixes without a time stay. */
        fun suppressTeleportGlitches(points: List<TimedPoint>): List<TimedPoint> {
            val out = ArrayList<TimedPoint>()
            for (p in points) {
                val prev = out.lastOrNull()
                if (prev != null && prev.t > 0 && p.t > 0 && prev.point.distanceTo(p.point) > TELEPORT_MPS * maxOf(p.t - prev.t, 1000L) / 1000.0) continue
                out += p
            }
            return out
        }

        /** Splits the track where two consecutive fixes are more than GAP_MS apart. */
        fun splitSegments(points: List<TimedPoint>): List<List<TimedPoint>> {
            val out = ArrayList<MutableList<TimedPoint>>()
            for (p in points) {
                val prev = out.lastOrNull()?.last()
                if (prev == null || p.t > 0 && prev.t > 0 && p.t - prev.t > GAP_MS) out += mutableListOf(p) else out.last() += p
            }
            return out
        }

        /** Three or more fixes in a row within STAY_M of the first become one anchor fix at their median centre. */
        fun collapseStationary(points: List<TimedPoint>): List<TimedPoint> {
            val out = ArrayList<TimedPoint>()
            var i = 0
            while (i < points.size) {
                var j = i + 1
                while (j < points.size && points[i].point.distanceTo(points[j].point) <= STAY_M) j++
                if (j - i >= 3) {
                    out += points[i].copy(point = median(points.subList(i, j).map { it.point }), anchor = true)
                    i = j
                } else out += points[i++]
            }
            return out
        }

        /** The diagonal (m) of the box around the points. */
        fun maxSpan(points: List<TimedPoint>): Double = if (points.isEmpty()) 0.0 else
            LatLng(points.minOf { it.point.latitude }, points.minOf { it.point.longitude }).distanceTo(LatLng(points.maxOf { it.point.latitude }, points.maxOf { it.point.longitude }))

        /** Drops a point within 5 m of the one kept before it. */
        fun removeNearDuplicates(points: List<LatLng>): List<LatLng> = points.fold(ArrayList()) { out, p -> if (out.isEmpty() || out.last().distanceTo(p) > 5.0) out += p; out }

        /** The marker preview of the style dialog: the avatar (else the default child icon) in the colour, at the icon size. */
        fun loadIcon(nameSizeRef: Ref.IntRef, imageView: ImageView, context: Context, avatarRef: Ref.ObjectRef<*>, colorRef: Ref.ObjectRef<*>, fragment: MapFragment, childName: String?, childId: String?, iconSizeRef: Ref.LongRef) {
            val avatar = (avatarRef.element as String?)?.removePrefix("emo:").orEmpty()
            val icon = if (avatar.isEmpty()) BitmapFactory.decodeResource(context.resources, R.drawable.ic_child) else markerBitmap(avatar, colorRef.element as String)
            imageView.setImageBitmap(Bitmap.createScaledBitmap(icon, iconSizeRef.element.toInt(), iconSizeRef.element.toInt(), true))
        }

        private fun median(points: List<LatLng>) =
            LatLng(points.map { it.latitude }.sorted()[points.size / 2], points.map { it.longitude }.sorted()[points.size / 2])

        private fun coordinatesOf(points: List<LatLng>) = JSONArray(points.map { JSONArray(listOf(it.longitude, it.latitude)) })

        private fun feature(type: String, coordinates: JSONArray) =
            JSONObject().put("type", "Feature").put("geometry", JSONObject().put("type", type).put("coordinates", coordinates)).put("properties", JSONObject()).toString()

        /** A 160 px marker image: the avatar on a circle of the colour. */
        private fun markerBitmap(avatar: String, color: String) = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.parseColor(color) }
            canvas.drawCircle(80f, 80f, 78f, paint)
            paint.color = Color.WHITE
            paint.textSize = 88f
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(avatar, 80f, 80f - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }
}
