/*
 * Applies a rename from the dialog's text field: the trimmed name is sent as a copy of the
 * geofence, then the zone list is reloaded.
 */
package app.map

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import md.familyapp.parent.data.model.GeofenceResponse
import md.familyapp.parent.ui.map.MapFragment

class RenameZoneListener(
    private val nameInput: EditText,
    private val fragment: MapFragment,
    private val geofence: GeofenceResponse,
    private val currentName: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val newName = nameInput.text.toString().trim()
        // Blank input does nothing. The work runs in the view lifecycle scope, so it is cancelled
        // if the view is destroyed.
        if (newName.isNotEmpty()) fragment.viewLifecycleOwner.lifecycleScope.launch {
            try {
                val updated = geofence.copy(name = newName)
                fragment.viewModel.apiService.updateGeofence(geofence.id, updated)
                Toast.makeText(fragment.requireContext(), "✅ Переименовано", Toast.LENGTH_SHORT).show()
                // The reload runs only after a successful update; an exception from either call
                // shows the error toast.
                fragment.viewModel.loadGeofences()
            }
            catch (_: Exception) {Toast.makeText(fragment.requireContext(),
                "Ошибка переименования зоны",
                Toast.LENGTH_SHORT).show()}

        }
    }
}
