package app.map

import md.familyapp.parent.ui.map.MapFragment
import org.maplibre.android.geometry.LatLng

/**
 * Привязывает точки поездки к дорогам, кэширует результат и перерисовывает маршрут.
 * Когда точек набирается 40 и больше, готовый кусок переносится в завершённые поездки.
 */
suspend fun MapFragment.loadRoute(
    points: List<LatLng>,
    childId: String,
    pointTimes: List<Long>
) {
    // A missing time becomes 0, which TimedPoint treats as "no time".
    val timed = points.mapIndexed { i, p ->
        TimedPoint(p, pointTimes.getOrElse(i) { 0L })
    }
    val snapped = snapRoute(timed)
    val b = binding ?: return
    // points must not be empty, since last() throws on an empty list.
    if (tripPoints[childId]?.lastOrNull() != points.last()) return // точки уже обновились — результат устарел
    // Fewer than two snapped coordinates cannot form a line, so the raw points are cached instead.
    cachedRoute[childId] = if (snapped.length() >= 2) snapped else toCoordinateArray(points)
    cachedRouteSize[childId] = points.size
    if (points.size >= 40) {
        val trip = cachedRoute[childId]
        val tripSize = cachedRouteSize[childId]
        if (trip != null && tripSize != null) {
            // фиксируем сопоставленный кусок как завершённую поездку, а точки
            // и время отрезаем (последняя точка куска остаётся первой точкой
            // следующей поездки)
            val pts = tripPoints[childId]
            // The size check keeps the subList bounds valid.
            if (pts != null && tripSize >= 2 && tripSize <= pts.size) {
                routeTrips[childId] = ((routeTrips[childId] ?: emptyList()) + (if (trip.length() >= 2) listOf(trip) else emptyList())).toMutableList()
                // For example, with 45 points and a 40-point chunk, indices 39..44 remain, which
                // is 6 points.
                tripPoints[childId] = pts.subList(tripSize - 1, pts.size).toMutableList()
                val tt = tripTimes[childId]
                if (tt != null) {
                    // Times are trimmed only when they match the points one-to-one. Otherwise they
                    // are dropped.
                    if (tt.size == pts.size) tripTimes[childId] = tt.subList(tripSize - 1, tt.size).toMutableList()
                    else tripTimes.remove(childId)
                }
                cachedRoute.remove(childId)
                cachedRouteSize.remove(childId)
            }
        }
    }
    redrawRoute(childId)
}
