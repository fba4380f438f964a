/*
 * Reads the billing state from the fragment's view model and stores it on the fragment. It then
 * dims the five action buttons and shows the lock overlay when the state is unpaid.
 */
package app.restrictions

import android.view.View
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

class ButtonAlphaUpdater(private val fragment: RestrictionsFragment) {
    suspend fun update() {
        // If the billing check throws, paid becomes true, so the buttons keep full alpha and the
        // overlay stays hidden.
        val paid = try {
            fragment.viewModel.isBillingActive()
        } catch (e: Exception) {
            true
        }
        fragment.isPaid = paid
        val binding = fragment.binding ?: return
        val alpha = if (paid) 1f else 0.4f
        binding.addButton.alpha = alpha
        binding.removeButton.alpha = alpha
        binding.clearButton.alpha = alpha
        binding.syncButton.alpha = alpha
        binding.refreshButton.alpha = alpha
        try {
            binding.lockOverlay.visibility = if (paid) View.GONE else View.VISIBLE
        } catch (e: Exception) {
        }
    }
}
