package app.map

import android.widget.CompoundButton

/** Shell until J6 lands: a child chip checked on a screen (kind 1: RestrictionsFragment and its ChildInfoResponse). */
class DeviceCheckListener(private val target: Any, private val item: Any, private val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean): Unit = TODO("J6")
}
