/*
 * Loads a child's geofence zones through the fragment's view model and redraws them as map
 * symbols, replacing the symbols the fragment held before. Results are dropped if the binding is
 * gone, and any failure is only logged as a warning.
 */
package app.map

import android.util.Log
import md.familyapp.parent.ui.map.MapFragment
import org.maplibre.android.geometry.LatLng

class GeofenceLoader(private val childId: String, private val fragment: MapFragment) {

    suspend fun invokeSuspend() {
        try {
            val zones = fragment.viewModel.fetchGeofences(childId)
            if (fragment.binding == null) return
            // Skip stale results when another device was selected meanwhile
            val selectedId = fragment.viewModel.deviceId.value
            if (selectedId != null && selectedId != childId) return
            val symbols = fragment.geofenceSymbols
            try {
                // Deletion errors are swallowed so the list is still cleared and the new zones are
                // drawn.
                symbols.forEach { fragment.symbolManager?.delete(it) }
            } catch (_: Exception) {
            }
            symbols.clear()
            zones.forEach { z ->
                fragment.addGeofence(LatLng(z.latitude, z.longitude), z.icon, z.name, z.zoneType == "one_time")
            }
        } catch (e: Exception) {
            Log.w("Geofence", "Не удалось загрузить зоны: ${e.message}")
        }
    }
}
