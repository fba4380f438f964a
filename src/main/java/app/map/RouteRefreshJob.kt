/*
 * After an optional delay, fetches the route for routeKey for the current day and applies it; in
 * every outcome the finally block clears routeKey from inFlight and stamps lastFetchTimes.
 */
package app.map

import kotlinx.coroutines.delay
import md.familyapp.parent.ui.map.MapFragment

internal class RouteRefreshJob(
    private val delayMillis: Long,
    private val fragment: MapFragment,
    private val routeKey: String,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        try {
            if (delayMillis > 0) delay(delayMillis)
            val day = fragment.viewModel.dayStartMillis()
            // Skips the fetch when the fragment shows a different day than the view model's.
            if (fragment.routeDayStart != day) return

            val response = fragment.viewModel.fetchRoute(routeKey, day)
            val resolved = response ?: return
            // Skip if the view is gone or the day changed while the request was running.
            if (fragment.binding == null || fragment.routeDayStart != day) return

            fragment.applyRouteResponse(routeKey, resolved, false)
        } finally {
            fragment.inFlight.remove(routeKey)
            fragment.lastFetchTimes[routeKey] = System.currentTimeMillis()
        }
    }
}
