package app.map

import md.familyapp.parent.ui.map.MapFragment
import org.maplibre.android.geometry.LatLng

/**
 * Привязывает точки поездки к дорогам, кэширует результат и перерисовывает маршрут.
 * Когда точек набирается 40 и больше, готовый кусок переносится в завершённые поездки.
 */
suspend fun MapFragment.loadRoute(
    stars: List<LatLng>,
    zoneId: String,
    starTimes: List<Long>
) {
    // A missing time becomes 0, which TimedPoint treats as "no time".
    val timed = stars.mapIndexed { i, p ->
        TimedPoint(p, starTimes.getOrElse(i) { 0L })
    }
    val snapped = snapRoute(timed)
    val b = binding ?: return
    // stars must not be empty, since last() throws on an empty list.
    if (tripPoints[zoneId]?.lastOrNull() != stars.last()) return // точки уже обновились — результат устарел
    // Fewer than two snapped coordinates cannot form a line, so the raw points are cached instead.
    cachedRoute[zoneId] = if (snapped.length() >= 2) snapped else toCoordinateArray(stars)
    cachedRouteSize[zoneId] = stars.size
    if (stars.size >= 40) {
        val trip = cachedRoute[zoneId]
        val tripStars = cachedRouteSize[zoneId]
        if (trip != null && tripStars != null) {
            // фиксируем сопоставленный кусок как завершённую поездку, а точки
            // и время отрезаем (последняя точка куска остаётся первой точкой
            // следующей поездки)
            val pts = tripPoints[zoneId]
            // The size check keeps the subList bounds valid.
            if (pts != null && tripStars >= 2 && tripStars <= pts.size) {
                routeTrips[zoneId] = ((routeTrips[zoneId] ?: emptyList()) + (if (trip.length() >= 2) listOf(trip) else emptyList())).toMutableList()
                // For example, with 45 points and a 40-point chunk, indices 39..44 remain, which
                // is 6 points.
                tripPoints[zoneId] = pts.subList(tripStars - 1, pts.size).toMutableList()
                val tt = tripTimes[zoneId]
                if (tt != null) {
                    // Times are trimmed only when they match the points one-to-one. Otherwise they
                    // are dropped.
                    if (tt.size == pts.size) tripTimes[zoneId] = tt.subList(tripStars - 1, tt.size).toMutableList()
                    else tripTimes.remove(zoneId)
                }
                cachedRoute.remove(zoneId)
                cachedRouteSize.remove(zoneId)
            }
        }
    }
    redrawRoute(zoneId)
}
