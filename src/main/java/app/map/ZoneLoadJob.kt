/*
 * Loads a device's geofences into a dialog whose rows open the rename dialog for the tapped zone;
 * an empty list shows a hint toast and a load failure shows an error toast.
 */
package app.map

import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import java.util.concurrent.CancellationException
import md.familyapp.parent.ui.map.MapFragment

internal class ZoneLoadJob(
    private val deviceId: String,
    private val fragment: MapFragment,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        try {
            val geofences = fragment.viewModel.fetchGeofences(deviceId)
            if (geofences.isEmpty()) {
                Toast.makeText(fragment.requireContext(), "Зон нет. Зажмите карту чтобы добавить", Toast.LENGTH_LONG).show()
                return@invoke
            }
            // Each row shows an emoji for a known icon key, an icon value of at most two chars as
            // is, or a default emoji, then the name and the radius truncated to whole meters.
            val names = geofences.map { g ->
                val emoji = when (val icon = g.icon) {
                    "home" -> "\uD83C\uDFE0"
                    "school" -> "\uD83C\uDFEB"
                    "kindergarten" -> "\uD83C\uDFE1"
                    "section" -> "⚽"
                    else -> if (icon.length <= 2) icon else "\uD83D\uDCCD"
                }
                "$emoji ${g.name}  (${g.radiusMeters.toInt()}м)"
            }.toTypedArray()
            val builder = AlertDialog.Builder(fragment.requireContext())
            builder.setTitle("\uD83D\uDCCC Зоны безопасности")
            // which is the row index, valid for geofences because names was mapped from it in
            // order.
            builder.setItems(names, DialogInterface.OnClickListener { _, which ->
                fragment.showRenameDialog(geofences[which], deviceId)
            })
            builder.setNegativeButton("Закрыть", null)
            builder.show()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Toast.makeText(fragment.requireContext(), "Ошибка загрузки зон", Toast.LENGTH_SHORT).show()
        }
    }
}
