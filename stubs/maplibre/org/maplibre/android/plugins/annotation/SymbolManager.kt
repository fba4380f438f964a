// Stand-in for the MapLibre renderer, which needs native code that can't run here: the members the app
// calls; the manager keeps the symbols that are on the map.
package org.maplibre.android.plugins.annotation

import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style

class Symbol(val id: Long, var latLng: LatLng?)

class SymbolOptions {
    var latLng: LatLng? = null
    fun withLatLng(latLng: LatLng) = apply { this.latLng = latLng }
}

class SymbolManager(val mapView: MapView, val map: MapLibreMap, val style: Style) {
    var iconAllowOverlap = false
    var textAllowOverlap = false
    /** Symbols created and not yet deleted, in creation order. */
    val symbols = ArrayList<Symbol>()
    private var nextId = 0L

    fun create(options: SymbolOptions) = Symbol(nextId++, options.latLng).also { symbols.add(it) }
    fun delete(symbol: Symbol) { symbols.remove(symbol) }
}
