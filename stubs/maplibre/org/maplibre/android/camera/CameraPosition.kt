// Stand-in for the MapLibre renderer, which needs native code that can't run here: the members the app calls.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng

/**
 * Only target and zoom; the real class also keeps bearing and tilt.
 */
class CameraPosition(@JvmField val target: LatLng?, @JvmField val zoom: Double) {
    class Builder {
        private var target: LatLng? = null
        private var zoom = 0.0
        fun target(target: LatLng?) = apply { this.target = target }
        fun zoom(zoom: Double) = apply { this.zoom = zoom }
        fun build() = CameraPosition(target, zoom)
    }
}

/** A move of the camera to [cameraPosition]. */
class CameraUpdate(val cameraPosition: CameraPosition)

object CameraUpdateFactory {
    @JvmStatic fun newCameraPosition(cameraPosition: CameraPosition) = CameraUpdate(cameraPosition)
}
