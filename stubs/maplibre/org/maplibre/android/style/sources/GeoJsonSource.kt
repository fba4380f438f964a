// Stand-in for the MapLibre renderer, which needs native code that can't run here: the members the app calls.
package org.maplibre.android.style.sources

open class Source(val id: String)

/** A source holding one GeoJSON document, kept as the app last set it. */
class GeoJsonSource(id: String, geoJson: String? = null) : Source(id) {
    var json = geoJson
        private set

    fun setGeoJson(json: String) { this.json = json }
}
