/*
 * Deletes the geofence by id through the API; the success toast shows only if the call returns,
 * and any exception shows a generic error toast instead.
 */
package app.map

import android.widget.Toast
import md.familyapp.parent.data.model.GeofenceResponse
import md.familyapp.parent.ui.map.MapFragment

/**
 * Удаляет геозону и сообщает пользователю о результате.
 */
suspend fun MapFragment.deleteGeofence(geofence: GeofenceResponse): Unit  {
    try {
        viewModel.apiService.deleteGeofence(geofence.id)
        Toast.makeText(requireContext(), "Зона удалена", Toast.LENGTH_SHORT).show()
    } catch (_: Exception) { Toast.makeText(requireContext(), "Ошибка", Toast.LENGTH_SHORT).show() }
}
