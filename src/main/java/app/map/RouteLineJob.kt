package app.map

import md.familyapp.parent.ui.map.MapFragment
import org.maplibre.android.geometry.LatLng

internal class RouteLineJob(
    private val fragment: MapFragment,
    private val points: List<LatLng>,
    private val name: String,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // If snapping returns null, the raw points are drawn as a plain line.
        val coords = fragment.snapRouteAsync(points) ?: MapFragment.toLineFeature(points)
        fragment.drawRouteLayer(name, coords, true)
    }
}
