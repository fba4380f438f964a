/*
 * Checks MapFragment's route rules on made-up tracks: dropping teleport glitches, splitting trips
 * at long gaps, collapsing a stop into one anchor, trimming a trailing stop, recognising a tight
 * cluster, and leaving points as they are when road matching can't be reached. Every input comes
 * from track, so fixes are one minute apart unless a gap is inserted. The rules are called
 * directly as companion functions, except trimTail and isTightCluster, which need a MapFragment
 * instance.
 */
package md.familyapp.parent.ui.map

import app.map.TimedPoint
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.robolectric.RobolectricTestRunner

/** The route rules on made-up tracks: one fix a minute, 0.001° of latitude ≈ 111 m. */
@RunWith(RobolectricTestRunner::class)
class MapRouteRulesTest {
    /**
     * Timestamps start at 1,000,000 ms and step 60,000 ms per fix. Every fix whose index is above
     * gapAfter gets 900,000 ms more, so gapAfter = 2 leaves 16 minutes between the third and
     * fourth fix. The default -1 makes the range check false for every index, so no gap is added.
     */
    private fun track(vararg lats: Double, gapAfter: Int = -1) =
        lats.mapIndexed { i, lat -> TimedPoint(LatLng(lat, 28.8), 1_000_000L + i * 60_000L + if (gapAfter in 0 until i) 900_000L else 0L) }

    @Test fun teleportGlitchIsDroppedButFastRealMovesAndUntimedFixesStay() {
        // 47.001 to 47.100 is 0.099°, about 11 km in 60 s, which is roughly 183 m/s. Only the
        // outlier is dropped: the jump back from it does not remove 47.002, so four fixes remain.
        val t = track(47.000, 47.001, 47.100, 47.002, 47.003) // the third jumps 11 km in a minute and back
        assertEquals(listOf(47.000, 47.001, 47.002, 47.003), MapFragment.suppressTeleportGlitches(t).map { it.point.latitude })
        val car = track(47.000, 47.030) // 3.3 km in a minute: 56 m/s, below 70
        assertEquals(car, MapFragment.suppressTeleportGlitches(car))
        // Both fixes carry time 0, so no speed can be derived, and even a whole degree of latitude
        // between them is kept.
        val untimed = listOf(TimedPoint(LatLng(47.0, 28.8), 0), TimedPoint(LatLng(48.0, 28.8), 0))
        assertEquals(untimed, MapFragment.suppressTeleportGlitches(untimed))
    }

    @Test fun gapOfMoreThanTenMinutesSplitsTheTrip() {
        // The 16-minute gap after index 2 splits five fixes into 3 + 2. The same track without a
        // gap stays a single segment.
        val segments = MapFragment.splitSegments(track(47.000, 47.001, 47.002, 47.010, 47.011, gapAfter = 2))
        assertEquals(listOf(3, 2), segments.map { it.size })
        assertEquals(1, MapFragment.splitSegments(track(47.000, 47.001, 47.002)).size)
    }

    @Test fun stationaryClusterCollapsesToOneAnchorAndStopsAreTrimmed() {
        val f = MapFragment()
        // A walk, five fixes within 20 m (a stop), then on again.
        val t = track(47.000, 47.001, 47.0020, 47.0021, 47.0019, 47.0022, 47.0020, 47.004)
        // The five fixes from index 2 become one anchor that keeps the first of them, both its
        // position and its time. Eight fixes become four: two walk fixes, the anchor and the last
        // fix.
        val collapsed = MapFragment.collapseStationary(t)
        assertEquals(listOf(false, false, true, false), collapsed.map { it.anchor })
        assertEquals(LatLng(47.0020, 28.8), collapsed[2].point)
        assertEquals(t[2].t, collapsed[2].t)
        // Two close fixes are not a stop; a track ending in a stop ends where the stop began.
        assertEquals(3, MapFragment.collapseStationary(track(47.000, 47.0001, 47.001)).size)
        // The first seven fixes end inside the stop. trimTail cuts the track back to the two walk
        // fixes plus the fix where the stop began.
        assertEquals(3, f.trimTail(t.take(7)).size)
        // A segment that never leaves its spot is a cluster, not a trip.
        assertEquals(true to false, f.isTightCluster(t.subList(2, 7).map { it.point }) to f.isTightCluster(t.map { it.point }))
    }

    @Test fun unreachableRoadMatchingLeavesThePointsAsTheyAre() = runBlocking {
        MapFragment.matchBase = "http://127.0.0.1:9/" // nothing listens there
        val line = MapFragment().snapRouteAsync(listOf(LatLng(47.0, 28.8), LatLng(47.01, 28.81)))
        // Even when the call fails, a GeoJSON feature comes back with the input in longitude,
        // latitude order. The latitude 47.0 prints as 47 in the JSON.
        assertEquals("[[28.8,47],[28.81,47.01]]", JSONObject(line!!).getJSONObject("geometry").getJSONArray("coordinates").toString())
    }
}
