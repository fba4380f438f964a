package app.map

import md.familyapp.parent.ui.map.MapFragment
import md.familyapp.parent.ui.map.MapFragment.Companion.toLineFeature
import org.maplibre.android.geometry.LatLng

/**
 * Сопоставляет точки с дорогами и рисует маршрут [childId].
 * Если сопоставить не удалось, линия строится прямо по точкам.
 */
suspend fun MapFragment.drawMatchedRoute(
    points: List<LatLng>,
    childId: String
) {
    val matched = snapRouteAsync(points)
    // A null from snapRouteAsync means no match, so the raw points are joined directly.
    val json = matched ?: toLineFeature(points)
    drawRouteLayer(childId, json, false)
}
