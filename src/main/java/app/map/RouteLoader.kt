/*
 * Builds a child's route for the current day and hands it to the map fragment. loadRoute first
 * asks the view model for a ready route response. If there is none, it loads raw history and runs
 * either fullRoute, which sorts, filters and snaps timestamped points into segments, or fallback,
 * which draws a thinned line. Each path writes per-child entries into the fragment's maps and
 * rechecks the binding after awaiting data.
 */
package app.map

import android.util.Log
import android.widget.Toast
import util.TimestampParser
import java.util.concurrent.CancellationException
import md.familyapp.parent.ui.map.MapFragment
import org.json.JSONArray
import org.maplibre.android.geometry.LatLng

class RouteLoader(private val childId: String, private val mapFragment: MapFragment) {

    suspend fun invokeSuspend() {
        try {
            loadRoute()
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            Log.e("MapFragment", "Маршрут дня не построен", e)
            // The toast shows only for the first failure, and setting the flag means
            // later failures stay silent.
            if (!mapFragment.isRouteErrorShown() && mapFragment.binding != null) {
                mapFragment.routeErrorShown = true
                Toast.makeText(
                    mapFragment.requireContext(),
                    "Маршрут не построен: ${e.javaClass.simpleName} ${e.message ?: ""}".take(180),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private suspend fun loadRoute() {
        val until = MapViewModel.dayStartMillis()
        val response = mapFragment.viewModel.fetchRoute(childId, until)
        if (mapFragment.binding == null) return
        if (response != null) {
            mapFragment.routeDayStart = until
            mapFragment.applyRouteResponse(childId, response, preserveFuture = true)
            return
        }
        val history = mapFragment.viewModel.loadLocationHistory(childId)
        if (mapFragment.binding == null) return
        mapFragment.routeDayStart = until
        // An empty history clears every per-child route entry and removes the drawn layers, so an
        // earlier route does not stay on screen.
        if (history.isEmpty()) {
            mapFragment.routeTrips[childId] = emptyList()
            mapFragment.tripPoints[childId] = mutableListOf()
            mapFragment.tripTimes.remove(childId)
            mapFragment.cachedRoute.remove(childId)
            mapFragment.cachedRouteSize.remove(childId)
            mapFragment.pendingPoints[childId] = mutableListOf()
            mapFragment.removeRouteLayers(childId)
            return
        }
        val nowRaw = System.currentTimeMillis()
        val points = history.map { pt ->
            TrackPoint(
                LatLng(pt.lat, pt.lon),
                TimestampParser.parseMillis(pt.ts) ?: -1L,
                pt.speed,
                pt.acc
            )
        }
        val timed = points.filter { it.time > 0L }
        // The fallback runs only when no point has a positive time; otherwise untimed points are
        // ignored.
        if (timed.isEmpty()) {
            fallback(points)
        } else {
            fullRoute(timed, nowRaw)
        }
    }

    private suspend fun fullRoute(timed: List<TrackPoint>, nowRaw: Long) {
        val sortedByTime = timed.sortedBy { it.time }
        val timedPoints = sortedByTime.map { TimedPoint(it.position, it.time, it.speed, acc = it.accuracy) }
        val points = MapFragment.suppressTeleportGlitches(timedPoints)
        val segments = MapFragment.splitSegments(points).map { seg ->
            MapFragment.collapseStationary(mapFragment.trimTail(seg))
        }
        val all = ArrayList<List<TimedPoint>>()
        for (seg in segments) {
            // A segment survives only with at least two points, no tight clustering and a maxSpan
            // of at least 150.0; a three-point segment spanning 120.0 is dropped.
            if (seg.size < 2) continue
            if (mapFragment.isTightCluster(ArrayList(seg.map { it.point }))) continue
            if (MapFragment.maxSpan(seg) >= 150.0) {
                all.add(seg)
            }
        }
        val driving = all.flatten()
        val ptsList = driving.map { it.point }.let { list ->
            if (list.isEmpty()) listOf(sortedByTime.last().position) else list
        }
        mapFragment.pendingPoints[childId] = ptsList.toMutableList()
        // sortedByTime is ascending, so last() is the newest fix.
        val lastTpt = sortedByTime.last()
        mapFragment.lastSeenTimes[childId] = lastTpt.time
        mapFragment.lastUpdateTimes[childId] = lastTpt.time
        // Last fix older than 30 minutes marks the child as offline
        if (nowRaw - lastTpt.time > 1_800_000L) {
            mapFragment.offlineSince[childId] = lastTpt.time
        } else {
            mapFragment.offlineSince.remove(childId)
        }
        // The median uses all timed positions, including those in dropped segments.
        mapFragment.lastLocations[childId] = mapFragment.medianCenter(ArrayList(sortedByTime.map { it.position }))
        val collection = ArrayList<JSONArray>()
        for (seg in all) {
            val snapped = MapFragment.snapRoute(mapFragment, seg)
            collection.add(MapFragment.smoothCoordinates(mapFragment, snapped))
        }
        // The binding is checked again after snapping and smoothing, before drawing state is
        // replaced.
        if (mapFragment.binding == null) return
        mapFragment.routeTrips[childId] = collection
        mapFragment.removeGapLayers(childId)
        mapFragment.tripPoints[childId] = listOf(lastTpt.position).toMutableList()
        mapFragment.tripTimes[childId] = listOf(lastTpt.time).toMutableList()
        mapFragment.cachedRoute.remove(childId)
        mapFragment.cachedRouteSize.remove(childId)
        mapFragment.redrawRoute(childId)
        mapFragment.refreshChild(childId)
    }

    private suspend fun fallback(points: List<TrackPoint>) {
        val positions = ArrayList(points.map { it.position })
        // The first thinned point, not the last, becomes the child's location.
        val thinned = mapFragment.thinPoints(MapFragment.removeNearDuplicates(positions))
        mapFragment.pendingPoints[childId] = thinned.toMutableList()
        thinned.firstOrNull()?.let { mapFragment.lastLocations[childId] = it }
        // Without timestamps staleness cannot be measured, so any offline marker is cleared.
        mapFragment.offlineSince.remove(childId)
        // Fewer than two points cannot form a line, so route layers are removed.
        if (thinned.size < 2) {
            mapFragment.removeRouteLayers(childId)
            mapFragment.refreshChild(childId)
            return
        }
        // When async snapping yields null, a plain line through the thinned points is drawn.
        val route = mapFragment.snapRouteAsync(thinned) ?: MapFragment.lineFeatureOf(mapFragment, thinned)
        MapFragment.drawRoute(mapFragment, childId, route)
        mapFragment.refreshChild(childId)
    }
}
