/*
 * Saves the dialog's marker choices under per-child preference keys, then redraws that child's
 * marker. The Ref holders are shared with the dialog's controls, so onClick reads their latest
 * values.
 */
package app.map

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import md.familyapp.parent.ui.map.MapFragment

/**
 * Сохраняет выбранные в диалоге настройки маркера ребёнка и перерисовывает его.
 */
class MarkerStyleDialogListener(
    private val fragment: MapFragment,
    private val childId: String,
    private val avatar: Ref.ObjectRef<String?>,
    private val color: Ref.ObjectRef<String>,
    private val iconSize: Ref.IntRef,
    private val nameSize: Ref.FloatRef,
    private val width: Ref.FloatRef
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // A null avatar is stored as an empty string, and the int icon size is stored as a float;
        // each apply() writes asynchronously.
        fragment.markerSettings.prefs.edit().putString("avatar_$childId", avatar.element ?: "").apply()
        fragment.markerSettings.prefs.edit().putString("color_$childId", color.element).apply()
        fragment.markerSettings.prefs.edit().putFloat("icon_size_$childId", iconSize.element.toFloat()).apply()
        fragment.markerSettings.prefs.edit().putFloat("name_size_$childId", nameSize.element).apply()
        fragment.markerSettings.prefs.edit().putFloat("width_$childId", width.element).apply()
        fragment.refreshChildMarker(childId)
    }
}
