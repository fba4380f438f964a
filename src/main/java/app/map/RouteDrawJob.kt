/*
 * Draws at most 16 point groups as separate trips; each is snapped and smoothed, drawn as a layer
 * if the smoothed result is long enough, and gets start and end markers in a color cycled from
 * ROUTE_COLORS.
 */
package app.map

import util.PolylineEncoder
import md.familyapp.parent.ui.map.MapFragment

internal class RouteDrawJob(
    private val groups: ArrayList<List<TimedPoint>>,
    private val mapFragment: MapFragment,
    private val routeId: String,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        var index = 0
        for (group in groups.take(16)) {
            // After the increment, index - 1 is this group's zero-based position.
            val color = MapFragment.ROUTE_COLORS[index++ % MapFragment.ROUTE_COLORS.size]

            val matched = mapFragment.snapRoute(group)
            val smoothed = mapFragment.smoothCoordinates(matched)

            if (smoothed.length() >= 2) {
                val smoothedPoints = PolylineEncoder.toPoints(smoothed)
                mapFragment.drawTripLayer(index - 1, routeId, MapFragment.toMultiLineFeature(smoothedPoints), color)
            }

            mapFragment.addRouteMarkers(routeId, index - 1, group.first().point, group.last().point, color)
        }
    }
}
