/*
 * Forwards a package chip's check state to the view model. Checking blocks the package and then
 * refreshes the always-allowed chips, while unchecking only unblocks it. The mode is stored, but
 * every value runs the same steps.
 */
package app.restrictions

import android.widget.CompoundButton
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

class RestrictionsSwitchListener : CompoundButton.OnCheckedChangeListener {

    /**
     * Each listener is bound to one fragment and one package at construction, and all three fields
     * are read-only.
     */
    val fragment: RestrictionsFragment

    val mode: Int

    val packageName: String

    constructor(fragment: RestrictionsFragment, packageName: String, mode: Int) : super() {
        this.fragment = fragment
        this.packageName = packageName
        this.mode = mode
    }

    /**
     * Both modes behave the same: checking blocks the package, unchecking unblocks it.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                // Changes that arrive while fragment.updatingChips is true are ignored, so check
                // states set during that time are not sent back to the view model.
                if (!fragment.updatingChips) {
                    val pkg = packageName
                    if (isChecked) {
                        fragment.viewModel.blockApp(pkg)
                    } else {
                        fragment.viewModel.unblockApp(pkg)
                    }
                    // Blocking takes a package off the always-allowed list, so those chips are refreshed
                    // only after blockApp.
                    if (isChecked) fragment.refreshAlwaysAllowedChips()
                }
            }
            else -> {
                if (!fragment.updatingChips) {
                    val pkg = packageName
                    if (isChecked) {
                        fragment.viewModel.blockApp(pkg)
                    } else {
                        fragment.viewModel.unblockApp(pkg)
                    }
                    if (isChecked) fragment.refreshAlwaysAllowedChips()
                }
            }
        }
    }
}
