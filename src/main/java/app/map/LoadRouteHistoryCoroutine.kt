/*
 * Loads the previous day's movement for one child into MapViewModel state. It first asks the
 * server for that day's trips and turns each trip's start and end coordinates into history points.
 * Only when that request fails or yields null does it fetch raw location history and filter it to
 * the same window. Results go to historyPoints, hasHistory, lastRoute and diagnosticsHint.
 * Cancellation is rethrown, and any other failure becomes a short hint.
 */
package app.map

import android.util.Log
import java.util.concurrent.CancellationException
import md.familyapp.parent.data.model.LocationHistoryPoint
import util.TimestampParser

/**
 * Загружает историю поездок (основной путь) и при отсутствии — fallback на точки.
 */
internal suspend fun loadRouteHistory(viewModel: MapViewModel, childId: String) {
    val noTripsMsg = "За прошлые сутки поездок нет"
    try {
        // The end is the start of today and the start is one day earlier, so the window covers
        // yesterday; both bounds are reused by the fallback.
        val end = viewModel.dayStartMillis()
        val start = viewModel.dayStartMillisOffset(-1)
        val route = try {
            viewModel.apiService.getRoute(childId = childId, startMillis = start, endMillis = end)
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not logged and treated as a server
            // failure.
            throw e
        } catch (
            @Suppress("TooGenericExceptionCaught") e: Exception
        ) {
            Log.w("MapVM", "Серверная история недоступна: ${e.message}")
            null
        }
        if (route != null) {
            // Координаты поездки приходят как [lng, lat]
            val pts = route.trips.flatMap { trip ->
                val start = trip.start?.takeIf { it.size >= 2 }
                    ?.let { LocationHistoryPoint(it[1], it[0], trip.startTs.orEmpty()) }
                // A missing end, or one with fewer than two numbers, adds no point; a missing
                // timestamp becomes an empty string.
                val end = trip.end?.takeIf { it.size >= 2 }
                    ?.let { LocationHistoryPoint(it[1], it[0], trip.endTs.orEmpty()) }
                listOfNotNull(start, end)
            }
            // A route with no usable points hides history instead of falling back to raw points.
            if (pts.isEmpty()) {
                viewModel.lastRoute = null
                viewModel.diagnosticsHint.value = noTripsMsg
                viewModel.historyPoints.value = emptyList()
                viewModel.hasHistory.value = false
            } else {
                viewModel.lastRoute = Pair(childId, route)
                viewModel.historyPoints.value = pts
                viewModel.hasHistory.value = true
            }
            return
        }
        // Cleared so a route from an earlier call is not kept while raw points are shown.
        viewModel.lastRoute = null
        val history = viewModel.apiService.getLocationHistory(
            childId,
            5000,
            54,
            start,
            end
        )
        val filtered = history.filter { p ->
            val ts = TimestampParser.parseMillis(p.ts)
            // Half-open range: a point stamped exactly at end is dropped, as is any unparseable
            // timestamp.
            ts != null && ts in start until end
        }
        if (filtered.isEmpty()) {
            val hint = buildString {
                // Tells an empty server answer apart from points that were all filtered out.
                if (history.isEmpty()) {
                    append(noTripsMsg)
                } else {
                    append("История не разобрана (")
                    append(history.size)
                    append(" точек). Сообщите в поддержку.")
                }
            }
            viewModel.diagnosticsHint.value = hint
        }
        viewModel.historyPoints.value = filtered
        viewModel.hasHistory.value = filtered.isNotEmpty()
    } catch (e: CancellationException) {
        throw e
    } catch (
        @Suppress("TooGenericExceptionCaught") e: Exception
    ) {
        Log.e("MapVM", "История не загружена", e)
        viewModel.diagnosticsHint.value =
            "История не загружена: ${e.javaClass.simpleName} ${e.message.orEmpty()}".take(180)
        viewModel.hasHistory.value = false
    }
}
