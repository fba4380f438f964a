package app.restrictions

import android.widget.CompoundButton
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

class RestrictionsSwitchListener : CompoundButton.OnCheckedChangeListener {

    val fragment: RestrictionsFragment

    val mode: Int

    val packageName: String

    constructor(fragment: RestrictionsFragment, packageName: String, mode: Int) : super() {
        this.fragment = fragment
        this.packageName = packageName
        this.mode = mode
    }

    /**
     * Both modes behave the same: checking allows the package, unchecking blocks it.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                // Changes made while updatingChips is true are ignored, so setting switches from
                // code does not write to the view model.
                if (!fragment.updatingChips) {
                    val pkg = packageName
                    if (isChecked) {
                        fragment.viewModel.allowPackage(pkg)
                    } else {
                        fragment.viewModel.blockPackage(pkg)
                    }
                    // The blocked chips are refreshed only after a package is allowed, not after
                    // it is blocked.
                    if (isChecked) fragment.refreshBlockedChips()
                }
            }
            else -> {
                if (!fragment.updatingChips) {
                    val pkg = packageName
                    if (isChecked) {
                        fragment.viewModel.allowPackage(pkg)
                    } else {
                        fragment.viewModel.blockPackage(pkg)
                    }
                    if (isChecked) fragment.refreshBlockedChips()
                }
            }
        }
    }
}
