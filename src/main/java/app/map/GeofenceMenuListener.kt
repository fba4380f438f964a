/*
 * Handles clicks from several dialogs, with mode choosing how the untyped target, item and
 * checkedStates are cast. Mode 1 takes a geofence list, picks the tapped zone and opens its action
 * menu through this same class in mode 0, which then renames, deletes or centres the map on that
 * zone. Mode 2 and every other mode apply a multi-choice app list to a RestrictionsFragment.
 * Callers must pass arguments whose types match the mode, or the casts throw ClassCastException.
 */
package app.map

import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.handlers.DialogActionListener
import com.google.android.material.chip.Chip
import java.io.Serializable
import md.familyapp.parent.data.model.GeofenceResponse
import md.familyapp.parent.data.model.InstalledAppDto
import md.familyapp.parent.ui.map.MapFragment
import md.familyapp.parent.ui.restrictions.RestrictionsFragment
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng

/**
 * checkedStates is the zone's name as a String in modes 0 and 1, and a BooleanArray of ticks, one
 * per app, in the other modes.
 */
class GeofenceMenuListener(
    private val target: Any,
    private val item: Any,
    private val checkedStates: Serializable,
    private val mode: Int
) : DialogInterface.OnClickListener {
    /**
     * which is the tapped row in modes 0 and 1; the app-list modes ignore it and read
     * checkedStates instead.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                val fragment = target as MapFragment
                val geofence = item as GeofenceResponse
                when(which) {
                            // Indices follow the item order built in mode 1: 0 rename, 1 delete, 2
                            // show; any other index does nothing.
                            0 -> { // Переименовать
                                // Prefilled with the current name and fully selected, so typing
                                // replaces it.
                                val editText = EditText(fragment.requireContext()).apply {
                                    setText(geofence.name)
                                    selectAll()
                                }
                                val container = LinearLayout(fragment.requireContext()).apply {
                                    setPadding(48, 24, 48, 0)
                                    addView(editText)
                                }
                                // Saving goes through RenameZoneListener, which trims the text and
                                // skips empty names; Cancel just closes.
                                AlertDialog.Builder(fragment.requireContext())
                                    .setTitle("Переименовать зону")
                                    .setView(container)
                                    .setPositiveButton("Сохранить", RenameZoneListener(editText, fragment, geofence, checkedStates as String))
                                    .setNegativeButton("Отмена", null)
                                    .show()
                            }
                            1 -> { // Удалить
                                // Only the confirm button acts, handing the fragment and geofence
                                // to DialogActionListener with code 5.
                                AlertDialog.Builder(fragment.requireContext())
                                    .setTitle("Удалить зону?")
                                    .setMessage("Удалить «${geofence.name}»?")
                                    .setPositiveButton("Удалить", DialogActionListener(5, fragment, geofence))
                                    .setNegativeButton("Отмена", null)
                                    .show()
                            }
                            2 -> { // Показать на карте
                                // map is nullable, so with no map the camera move is skipped but
                                // the zone is still drawn.
                                fragment.map?.animateCamera(
                                    CameraUpdateFactory.newCameraPosition(
                                        CameraPosition.Builder()
                                            .target(LatLng(geofence.latitude, geofence.longitude))
                                            .zoom(16.0).build()
                                    )
                                )
                                // zoneType "one_time" sets the one-time flag; every other type is
                                // drawn as a regular zone.
                                fragment.addGeofence(
                                    LatLng(geofence.latitude, geofence.longitude),
                                    geofence.icon,
                                    geofence.name,
                                    geofence.zoneType == "one_time"
                                )
                            }
                        }
            }
            1 -> {
                // which indexes the list in the order the dialog showed it; a shorter list throws
                // IndexOutOfBoundsException.
                val pt = (item as List<GeofenceResponse>)[which]
                val fragment = target as MapFragment
                // The item labels must stay in the order that mode 0 switches on; the name string
                // is passed on for the rename listener.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(pt.name)
                    .setItems(arrayOf("✏️ Переименовать", "🗑 Удалить", "📍 Показать на карте"), GeofenceMenuListener(fragment, pt, checkedStates as String, 0))
                    .setNegativeButton("Назад", null)
                    .show()
            }
            2 -> {
                // apps and the BooleanArray are parallel: tick i belongs to apps[i], so the array
                // must be at least as long as the list.
                val apps = target as List<InstalledAppDto>
                val f = item as RestrictionsFragment
                // Example: ticks [true, false] for apps A and B put A into alwaysAllowedApps and
                // take it out of blockedApps, and drop B from alwaysAllowedApps.
                apps.forEachIndexed { i, app ->
                    if ((checkedStates as BooleanArray)[i]) {
                        // Всегда разрешить
                        f.viewModel.alwaysAllowedApps.add(app.packageName)
                        // An always-allowed package is taken off blockedApps so the two lists don't
                        // both hold it.
                        f.viewModel.blockedApps.remove(app.packageName)
                    } else {
                        // Не отмечено — просто убираем из alwaysAllowedApps
                        f.viewModel.alwaysAllowedApps.remove(app.packageName)
                    }
                }
                // Changes here touch only the view model's lists; the toast reminds the user to
                // save settings.
                f.refreshAlwaysAllowedChips()
                Toast.makeText(f.requireContext(), "Не забудьте «Сохранить настройки»", Toast.LENGTH_SHORT).show()
            }
            else -> {
                val apps = target as List<InstalledAppDto>
                val f = item as RestrictionsFragment
                // Unticked apps have their checked chip unticked; ticked apps get a chip through
                // addAppChip.
                apps.forEachIndexed { i, app ->
                    if (!(checkedStates as BooleanArray)[i]) {
                        // Снимаем отметку с чипа этого приложения
                        val pkg = app.packageName
                        // Throws if the fragment's view binding is gone.
                        val binding = f.binding!!
                        // Linear scan over the chip group, matching a chip whose tag equals the
                        // package name; it stops at the first checked match.
                        for (j in 0 until binding.chipGroupApps.childCount) {
                            val child = binding.chipGroupApps.getChildAt(j)
                            if (child is Chip && child.tag == pkg && child.isChecked) {
                                child.isChecked = false
                                break
                            }
                        }
                    } else f.addAppChip(app.packageName, app.appName)
                }
                f.refreshAlwaysAllowedChips()
                Toast.makeText(f.requireContext(), "Не забудьте «Сохранить настройки»", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
