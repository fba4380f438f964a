/*
 * Creates a zone from the add-zone dialog. It fills in a fallback name, derives the radius, picks
 * a device and starts creation in the view model. It then draws the zone and shows a toast at
 * once, without waiting for the result.
 */
package app.map

import android.content.DialogInterface
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import md.familyapp.parent.ui.map.MapFragment
import org.maplibre.android.geometry.LatLng

class ZoneDialogListener(
    private val nameField: EditText,
    private val radiusSeek: SeekBar,
    private val fragment: MapFragment,
    private val point: LatLng,
    private val zoneType: String,
    private val extra: String,
    private val defaultName: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        var name = nameField.text.toString().trim()
        if (name.isEmpty()) name = defaultName.ifEmpty { "Новая зона" }
        // Steps of 50 starting at 50: progress 0 gives 50.0, and progress 3 gives 200.0.
        val radius = (radiusSeek.progress + 1) * 50.0

        // If no device is selected, this uses the last device in the list. If neither
        // exists, the click does nothing.
        val deviceId = fragment.viewModel.deviceId.value
            ?: fragment.viewModel.devices.value?.lastOrNull()?.id
            ?: return

        val viewModel = fragment.viewModel
        // viewModelScope keeps the request alive after the dialog or the fragment view goes away.
        viewModel.viewModelScope.launch {
            viewModel.createGeofence(deviceId, name, point.latitude, point.longitude, radius, zoneType, extra)
        }
        val isOneTime = zoneType == "one_time"
        // The drawn icon depends only on the type, and the label is left empty.
        val savedIcon = if (isOneTime) "one_time" else "custom"
        fragment.addGeofence(point, savedIcon, "", isOneTime)
        Toast.makeText(fragment.requireContext(), "✅ Зона «$name» создана!", Toast.LENGTH_SHORT).show()
    }
}
