package md.familyapp.parent.ui.map

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.map.HiltFragmentBase
import app.map.MapViewModel
import app.map.TimedPoint
import app.session.store.ChildStyleStore
import databinding.MapBinding
import kotlin.jvm.internal.Ref
import md.familyapp.parent.data.model.AudioLimitResponse
import md.familyapp.parent.data.model.GeofenceResponse
import md.familyapp.parent.data.model.RouteResponse
import org.json.JSONArray
import org.json.JSONObject
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.plugins.annotation.Symbol
import org.maplibre.android.plugins.annotation.SymbolManager

/**
 * Shell until J3 (live map) and J4 (safe zones) land: the members that the map code calls.
 * Route and marker state is kept per child id.
 */
class MapFragment : HiltFragmentBase(0) {
    lateinit var markerSettings: ChildStyleStore
    lateinit var viewModel: MapViewModel
    @JvmField var binding: MapBinding? = null
    var map: MapLibreMap? = null
    var mapStyle: Style? = null
    var symbolManager: SymbolManager? = null
    var mapReady = false
    var lastStateStamp = 0L
    @JvmField var audioActive = false
    @JvmField var retryCount = 0
    @JvmField val tickHandler = Handler(Looper.getMainLooper())
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    val mUiHandler = Handler(Looper.getMainLooper())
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

    fun refreshSymbols(): Unit = TODO("J3")
    fun refreshMarkers(): Unit = TODO("J3")
    fun refreshChild(childId: String): Unit = TODO("J3")
    fun refreshChildMarker(childId: String): Unit = TODO("J3")
    fun updateChildMarker(childId: String): Unit = TODO("J3")
    fun updateSymbol(childId: String): Unit = TODO("J3")
    fun updateDeviceStatus(): Unit = TODO("J3")
    fun updateAudioButton(state: AudioLimitResponse?): Unit = TODO("J3")
    fun applyLiveEvent(event: JSONObject): Unit = TODO("J3")
    fun applyRouteResponse(childId: String, response: RouteResponse, preserveFuture: Boolean): Unit = TODO("J3")
    fun redrawRoute(childId: String): Unit = TODO("J3")
    fun drawRouteLayer(id: String, geoJson: String, dashed: Boolean): Unit = TODO("J3")
    fun drawTripLayer(index: Int, routeId: String, geoJson: String, color: String): Unit = TODO("J3")
    fun addRouteMarkers(routeId: String, index: Int, start: LatLng, end: LatLng, color: String): Unit = TODO("J3")
    fun removeRouteLayers(childId: String): Unit = TODO("J3")
    fun removeGapLayers(childId: String): Unit = TODO("J3")
    suspend fun snapRoute(points: List<TimedPoint>): JSONArray = TODO("J3")
    suspend fun snapRouteAsync(points: List<LatLng>): String? = TODO("J3")
    fun smoothCoordinates(coords: JSONArray): JSONArray = TODO("J3")
    fun toCoordinateArray(points: List<LatLng>): JSONArray = TODO("J3")
    fun trimTail(points: List<TimedPoint>): List<TimedPoint> = TODO("J3")
    fun thinPoints(points: List<LatLng>): List<LatLng> = TODO("J3")
    fun isTightCluster(points: List<LatLng>): Boolean = TODO("J3")
    fun medianCenter(points: List<LatLng>): LatLng = TODO("J3")

    fun addGeofence(point: LatLng, icon: String, name: String, oneTime: Boolean): Unit = TODO("J4")
    fun showAddPlaceDialog(point: LatLng, zoneType: String, defaultName: String, icon: String): Unit = TODO("J4")
    fun showRenameDialog(geofence: GeofenceResponse, deviceId: String): Unit = TODO("J4")

    companion object {
        val ROUTE_COLORS = arrayOf("#3b82f6")
        val startCenter = LatLng()

        @JvmStatic suspend fun snapRoute(fragment: MapFragment, points: List<TimedPoint>) = fragment.snapRoute(points)
        fun smoothCoordinates(fragment: MapFragment, coords: JSONArray) = fragment.smoothCoordinates(coords)
        fun drawRoute(fragment: MapFragment, childId: String, geoJson: String): Unit = TODO("J3")
        fun lineFeatureOf(fragment: MapFragment, points: List<LatLng>): String = TODO("J3")
        fun toLineFeature(points: List<LatLng>): String = TODO("J3")
        fun toMultiLineFeature(points: List<LatLng>): String = TODO("J3")
        @JvmStatic fun matchRoute(attempt: Int, points: List<LatLng>): JSONArray = TODO("J3")
        @JvmStatic fun appendAll(target: JSONArray, items: JSONArray) { for (i in 0 until items.length()) target.put(items.get(i)) }
        fun suppressTeleportGlitches(points: List<TimedPoint>): List<TimedPoint> = TODO("J3")
        fun splitSegments(points: List<TimedPoint>): List<List<TimedPoint>> = TODO("J3")
        fun collapseStationary(points: List<TimedPoint>): List<TimedPoint> = TODO("J3")
        fun maxSpan(points: List<TimedPoint>): Double = TODO("J3")
        fun removeNearDuplicates(points: List<LatLng>): List<LatLng> = TODO("J3")
        fun loadIcon(iconSize: Ref.IntRef, imageView: ImageView, context: Context, firstRef: Ref.ObjectRef<*>, secondRef: Ref.ObjectRef<*>, fragment: MapFragment, tagA: String?, tagB: String?, zoomRef: Ref.LongRef): Unit = TODO("J3")
    }
}
