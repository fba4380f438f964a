/*
 * Renames a geofence through the API service, then shows a success toast and refreshes device
 * status; failures other than cancellation show a failure toast instead.
 */
package app.map

import android.widget.Toast
import java.util.concurrent.CancellationException
import md.familyapp.parent.data.model.GeofenceRename
import md.familyapp.parent.data.model.GeofenceResponse
import md.familyapp.parent.ui.map.MapFragment

internal class GeofenceRenameJob(
    private val fragment: MapFragment,
    private val geofence: GeofenceResponse,
    private val newName: String,
    private val zoneName: String,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        try {
            fragment.viewModel.apiService.renameGeofence(geofence.id, GeofenceRename(newName))
            // A null binding ends the job before any UI work, since requireContext throws when no
            // context is attached.
            if (fragment.binding == null) return@invoke
            Toast.makeText(fragment.requireContext(), "✅ Переименовано", Toast.LENGTH_SHORT).show()
            fragment.updateDeviceStatus()
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops without showing a toast.
            if (e is CancellationException) throw e
            fragment.context?.let { ctx ->
                Toast.makeText(ctx, "Не удалось переименовать", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
