// Stand-in for the MapLibre renderer, which needs native code that can't run here: the members the app
// calls; the manager keeps the symbols that are on the map.
package org.maplibre.android.plugins.annotation

import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style

/** A symbol on the map: its place, icon (an image of the style, scaled by [iconSize]) and text. */
class Symbol(val id: Long, var latLng: LatLng?) {
    var iconImage: String? = null
    var iconSize: Float? = null
    var textField: String? = null
    var textSize: Float? = null
    var textColor: String? = null
}

class SymbolOptions {
    private val s = Symbol(0, null)
    fun withLatLng(latLng: LatLng) = apply { s.latLng = latLng }
    fun withIconImage(name: String) = apply { s.iconImage = name }
    fun withIconSize(size: Float) = apply { s.iconSize = size }
    fun withTextField(text: String) = apply { s.textField = text }
    fun withTextSize(size: Float) = apply { s.textSize = size }
    fun withTextColor(color: String) = apply { s.textColor = color }
    internal fun build(id: Long) = Symbol(id, s.latLng).also { it.iconImage = s.iconImage; it.iconSize = s.iconSize; it.textField = s.textField; it.textSize = s.textSize; it.textColor = s.textColor }
}

/**
 * Adds no source or layer to the style, unlike the real manager, which draws its symbols through
 * its own.
 */
class SymbolManager(val mapView: MapView, val map: MapLibreMap, val style: Style) {
    /**
     * Only stored; the real setters change the symbol layer.
     */
    var iconAllowOverlap = false
    var textAllowOverlap = false
    /** Symbols created and not yet deleted, in creation order. */
    val symbols = ArrayList<Symbol>()
    private var nextId = 0L

    fun create(options: SymbolOptions) = options.build(nextId++).also { symbols.add(it) }
    /** The symbol's fields already hold the change; the real manager redraws it here. */
    fun update(symbol: Symbol) {}
    fun delete(symbol: Symbol) { symbols.remove(symbol) }
}
