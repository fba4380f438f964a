/*
 * Handles a button press in a restrictions dialog, with the action fixed by the selector given at
 * construction and the dialog and button arguments ignored. Selector 0 unchecks every app chip and
 * unblocks each blocked package in the view model. Any other selector opens SubscriptionActivity.
 */
package app.restrictions

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import com.google.android.material.chip.Chip
import md.familyapp.parent.ui.restrictions.RestrictionsFragment
import md.familyapp.parent.ui.subscription.SubscriptionActivity

class RestrictionsDialogClickListener(private val fragment: RestrictionsFragment, private val selector: Int) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, s: Int) {
        when (selector) {
            0 -> {
                val binding = fragment.binding!!
                for (idx in 0 until binding.chipGroupApps.childCount) {
                    (binding.chipGroupApps.getChildAt(idx) as? Chip)?.isChecked = false
                }
                // The loop runs over a copied set, so changes that unblockApp makes to blockedApps
                // cannot affect the iteration.
                for (pack in fragment.viewModel.blockedApps.toSet()) {
                    fragment.viewModel.unblockApp(pack)
                }
                Toast.makeText(fragment.requireContext(), "Снято. Нажмите «Сохранить настройки»", Toast.LENGTH_LONG).show()
            }

            else -> fragment.startActivity(Intent(fragment.requireContext(), SubscriptionActivity::class.java))
        }
    }
}
