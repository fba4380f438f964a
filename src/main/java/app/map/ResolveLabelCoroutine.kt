package app.map

import md.familyapp.parent.ui.map.MapFragment
import md.familyapp.parent.ui.map.MapFragment.Companion.toLineFeature
import org.maplibre.android.geometry.LatLng

/**
 * Сопоставляет точки с дорогами и рисует маршрут [zoneId].
 * Если сопоставить не удалось, линия строится прямо по точкам.
 */
suspend fun MapFragment.resolveLabel(
    stars: List<LatLng>,
    zoneId: String
) {
    val matched = snapRouteAsync(stars)
    // A null from snapRouteAsync means no match, so the raw points are joined directly.
    val json = matched ?: toLineFeature(stars)
    drawRouteLayer(zoneId, json, false)
}
