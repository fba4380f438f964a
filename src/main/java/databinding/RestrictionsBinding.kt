package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText

/** Shell until J6 lands: the views its callers use. */
class RestrictionsBinding(
    val root: View, val chipGroupApps: ChipGroup, val childChips: ChipGroup, val chipGroupBlocked: ChipGroup, val tvBlockedEmpty: TextView,
    val pinInput: TextInputEditText, val settingsPinInput: TextInputEditText, val packageInput: TextInputEditText,
    val startTimeField: TextInputEditText, val endTimeField: TextInputEditText, val scheduleSwitch: MaterialSwitch, val scheduleContainer: LinearLayout,
    val mondaySwitch: Chip, val tuesdaySwitch: Chip, val wednesdaySwitch: Chip, val thursdaySwitch: Chip, val fridaySwitch: Chip, val saturdaySwitch: Chip, val sundaySwitch: Chip,
    val btnBlock: MaterialButton, val btnAppInfo: MaterialButton, val btnPayBilling: MaterialButton, val btnSchedule: MaterialButton, val btnGeozone: MaterialButton, val btnSync: MaterialButton,
    val addButton: MaterialButton, val removeButton: MaterialButton, val clearButton: MaterialButton, val syncButton: MaterialButton, val refreshButton: MaterialButton,
    val lockOverlay: View, val billingBander: ProgressBar, val blockedAppsContainer: LinearLayout, val chipAllowPhonebook: Chip,
    val chipApp: Chip, val chipScreen: Chip, val chipYoutube: Chip, val chipVpn: Chip, val chipSms: Chip, val chipData: Chip, val chipPhotos: Chip,
) {
    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RestrictionsBinding = TODO("J6")
    }
}
