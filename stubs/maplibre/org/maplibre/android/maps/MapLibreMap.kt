// Stand-in for the MapLibre renderer, which needs native code that can't run here: the members the app
// calls, recording what the app asks for so a run can read it.
package org.maplibre.android.maps

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.Source

/** The map's view; it hands out its one map at once and records the lifecycle calls it got. */
class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = MapLibreMap()
    val lifecycle = ArrayList<String>()

    /**
     * Calls back at once; the real view calls back later, when the map is ready.
     */
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
    fun onCreate(state: Bundle?) { lifecycle += "create" }
    fun onStart() { lifecycle += "start" }
    fun onStop() { lifecycle += "stop" }
    fun onDestroy() { lifecycle += "destroy" }
}

fun interface OnMapReadyCallback { fun onMapReady(map: MapLibreMap) }

class MapLibreMap {
    /** Where the last camera move went. */
    var cameraPosition: CameraPosition? = null
    val longClickListeners = ArrayList<OnMapLongClickListener>()
    /** The loaded style; loading is immediate here. */
    var style: Style? = null

    /**
     * Jumps at once; the real map animates there.
     */
    fun animateCamera(update: CameraUpdate) { cameraPosition = update.cameraPosition }
    fun addOnMapLongClickListener(listener: OnMapLongClickListener) { longClickListeners.add(listener) }
    fun setStyle(uri: String, callback: Style.OnStyleLoaded) = callback.onStyleLoaded(Style(uri).also { style = it })

    fun interface OnMapLongClickListener { fun onMapLongClick(point: LatLng): Boolean }
}

/** A loaded style: the images, sources and layers the app added, by id, in order. */
class Style(val uri: String = "") {
    val images = LinkedHashMap<String, Bitmap>()
    private val sourceMap = LinkedHashMap<String, Source>()
    private val layerMap = LinkedHashMap<String, Layer>()
    val sources get() = sourceMap.values.toList()
    val layers get() = layerMap.values.toList()

    fun addImage(name: String, image: Bitmap) { images[name] = image }
    /**
     * A repeated id replaces the old source; the real style throws.
     */
    fun addSource(source: Source) { sourceMap[source.id] = source }
    fun getSource(id: String) = sourceMap[id]
    @Suppress("UNCHECKED_CAST") fun <T : Source> getSourceAs(id: String) = sourceMap[id] as T?
    fun removeSource(id: String) = sourceMap.remove(id) != null
    /**
     * A repeated id replaces, where the real style throws.
     */
    fun addLayer(layer: Layer) { layerMap[layer.id] = layer }
    fun getLayer(id: String) = layerMap[id]
    fun removeLayer(id: String) = layerMap.remove(id) != null

    fun interface OnStyleLoaded { fun onStyleLoaded(style: Style) }
}
