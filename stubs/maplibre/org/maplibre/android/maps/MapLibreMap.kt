// Stand-in for the MapLibre renderer, which needs native code that can't run here: the members the app
// calls, recording what the app asks for so a run can read it.
package org.maplibre.android.maps

import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng

class MapView(context: Context) : FrameLayout(context)

class MapLibreMap {
    /** Where the last camera move went. */
    var cameraPosition: CameraPosition? = null
    val longClickListeners = ArrayList<OnMapLongClickListener>()

    fun animateCamera(update: CameraUpdate) { cameraPosition = update.cameraPosition }
    fun addOnMapLongClickListener(listener: OnMapLongClickListener) { longClickListeners.add(listener) }

    fun interface OnMapLongClickListener { fun onMapLongClick(point: LatLng): Boolean }
}

class Style {
    /** Images added by name. */
    val images = LinkedHashMap<String, Bitmap>()

    fun addImage(name: String, image: Bitmap) { images[name] = image }

    fun interface OnStyleLoaded { fun onStyleLoaded(style: Style) }
}
