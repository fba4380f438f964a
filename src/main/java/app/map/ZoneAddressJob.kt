package app.map

import md.familyapp.parent.ui.map.MapFragment
import org.maplibre.android.geometry.LatLng

internal class ZoneAddressJob(
    private val fragment: MapFragment,
    private val zones: List<LatLng>,
    private val name: String,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // If snapping returns null, the raw points are drawn as a plain line.
        val coords = fragment.snapRouteAsync(zones) ?: MapFragment.toLineFeature(zones)
        fragment.drawRouteLayer(name, coords, true)
    }
}
