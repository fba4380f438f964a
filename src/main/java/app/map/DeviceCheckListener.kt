package app.map

import android.widget.CompoundButton
import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

/** A child chip checked on a screen; kind 1: RestrictionsFragment selects that ChildInfoResponse. */
class DeviceCheckListener(private val target: Any, private val item: Any, private val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) (target as RestrictionsFragment).viewModel.setDeviceId((item as ChildInfoResponse).id)
    }
}
