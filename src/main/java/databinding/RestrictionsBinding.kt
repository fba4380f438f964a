/*
 * Inflates fragment_restrictions always unattached and adds the root to the parent by hand, so
 * root is always the inflated view and never the parent. Each view is then resolved by id through
 * one local generic helper whose type comes from the matching constructor parameter. The alias
 * getters expose some of the same buttons under the names used by the alpha updater and the
 * loading observer, so those callers and the fragment reach one shared set of views.
 */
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
import md.familyapp.parent.R

/** View binding of fragment_restrictions. */
class RestrictionsBinding(
    val root: View, val chipGroupApps: ChipGroup, val childChips: ChipGroup, val chipGroupBlocked: ChipGroup, val tvBlockedEmpty: TextView,
    val pinInput: TextInputEditText, val settingsPinInput: TextInputEditText, val packageInput: TextInputEditText,
    val startTimeField: TextInputEditText, val endTimeField: TextInputEditText, val scheduleSwitch: MaterialSwitch, val scheduleContainer: LinearLayout,
    val mondaySwitch: Chip, val tuesdaySwitch: Chip, val wednesdaySwitch: Chip, val thursdaySwitch: Chip, val fridaySwitch: Chip, val saturdaySwitch: Chip, val sundaySwitch: Chip,
    val btnBlock: MaterialButton, val btnAppInfo: MaterialButton, val btnPayBilling: MaterialButton, val btnSchedule: MaterialButton, val btnGeozone: MaterialButton, val btnSync: MaterialButton,
    val lockOverlay: View, val billingBander: ProgressBar, val blockedAppsContainer: LinearLayout, val chipAllowPhonebook: Chip,
    val chipApp: Chip, val chipScreen: Chip, val chipYoutube: Chip, val chipVpn: Chip, val chipSms: Chip, val chipData: Chip, val chipPhotos: Chip,
) {
    // ButtonAlphaUpdater's and the loading observer's names of the paid buttons.
    val syncButton get() = btnBlock
    /**
     * Each alias is a getter that reads the field again, not a separate view; note that syncButton
     * resolves to btnBlock, while btnSync is a different button.
     */
    val clearButton get() = btnAppInfo
    val addButton get() = btnPayBilling
    val removeButton get() = btnSchedule
    val refreshButton get() = btnGeozone

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RestrictionsBinding {
            // Passing parent with false still lets the inflater build layout params for that
            // parent, while keeping inflate's return value the new view rather than the parent.
            val root = inflater.inflate(R.layout.fragment_restrictions, parent, false)
            // Throws NullPointerException when attachToParent is true but parent is null.
            if (attachToParent) parent!!.addView(root)
            // T is inferred from the constructor parameter at each call, so the result is cast at
            // the call site; a view of another type under that id throws ClassCastException, and a
            // missing id fails the constructor's non-null check.
            fun <T : View> v(id: Int) = root.findViewById<T>(id)
            // Arguments are positional and must keep the constructor's order; swapping two of the
            // same type, such as two day Chips, still compiles and binds the wrong view.
            return RestrictionsBinding(
                root, v(R.id.chipGroupApps), v(R.id.childChips), v(R.id.chipGroupBlocked), v(R.id.tvBlockedEmpty),
                v(R.id.pinInput), v(R.id.settingsPinInput), v(R.id.packageInput), v(R.id.startTimeField), v(R.id.endTimeField), v(R.id.scheduleSwitch), v(R.id.scheduleContainer),
                v(R.id.mondaySwitch), v(R.id.tuesdaySwitch), v(R.id.wednesdaySwitch), v(R.id.thursdaySwitch), v(R.id.fridaySwitch), v(R.id.saturdaySwitch), v(R.id.sundaySwitch),
                v(R.id.btnBlock), v(R.id.btnAppInfo), v(R.id.btnPayBilling), v(R.id.btnSchedule), v(R.id.btnGeozone), v(R.id.btnSync),
                v(R.id.lockOverlay), v(R.id.billingBander), v(R.id.blockedAppsContainer), v(R.id.chipAllowPhonebook),
                v(R.id.chipApp), v(R.id.chipScreen), v(R.id.chipYoutube), v(R.id.chipVpn), v(R.id.chipSms), v(R.id.chipData), v(R.id.chipPhotos),
            )
        }
    }
}
