package app.map

import md.familyapp.parent.ui.map.MapFragment
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

/** Shell until J4 lands: a long press on the map starts adding a safe zone there. */
class MapLongClickListener(private val fragment: MapFragment) : MapLibreMap.OnMapLongClickListener {
    override fun onMapLongClick(point: LatLng): Boolean = TODO("J4")
}
