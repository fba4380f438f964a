/*
 * Dispatches several unrelated click actions by kind. target and payload are untyped and are cast
 * inside each branch, so a kind paired with the wrong objects throws ClassCastException on click.
 * Kind 0 closes the install dialog and starts invite-code generation, and 1 lists a child's issues
 * in a dialog. Kind 2 opens a Telegram bot deep link. Any other kind removes a package from the
 * always-allowed apps and redraws the chips.
 */
package app.handlers

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.ui.children.ChildrenFragment
import md.familyapp.parent.ui.profile.ProfileFragment
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

class ChildrenActionListener(private val kind: Int, private val target: Any, private val payload: Any) : android.view.View.OnClickListener {

    /**
     * Fixes kind 1 with the child as target and the fragment as payload, matching the casts in
     * that branch.
     */
    constructor(fragment: ChildrenFragment, child: ChildInfoResponse) : this(1, child, fragment)

    override fun onClick(v: android.view.View) {
        when (kind) {
            0 -> {
                // Confirmed installed: close the dialog and request the code.
                (target as androidx.appcompat.app.AppCompatDialog).dismiss()
                val viewModel = (payload as ChildrenFragment).viewModel
                // The request runs in viewModelScope, so it continues after the dialog is
                // dismissed and is cancelled only with the ViewModel.
                viewModel.viewModelScope.launch { viewModel.generateInviteCode() }
            }
            1 -> {
                val fragment = payload as ChildrenFragment
                val child = target as ChildInfoResponse
                // Any level other than "critical" gets the orange marker. A child with no
                // issues shows only the legend.
                val details = child.issues.joinToString("\n\n") { issue ->
                    (if (issue.level == "critical") "🔴 " else "🟠 ") + issue.title
                }
                val builder = com.google.android.material.dialog.MaterialAlertDialogBuilder(fragment.requireContext())
                val title = "${child.name}: что отключено"
                builder.setTitle(title)
                // The legend is always appended; with no issues, details is empty and the message
                // starts with two blank lines.
                builder.setMessage(details + "\n\n🔴 — без этого функция не работает\n🟠 — работает хуже")
                builder.setPositiveButton("Понятно", null)
                builder.show()
            }
            2 -> {
                // The bot name is read from the ObjectRef's element at click time, so a value
                // assigned to the holder after the listener was created is still used.
                // ActivityNotFoundException and any other failure end in a toast.
                try {
                    (target as ProfileFragment).startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://t.me/${(payload as Ref.ObjectRef<*>).element}?start=link")))
                } catch (e: Exception) {
                    Toast.makeText((target as ProfileFragment).requireContext(), "Не удалось открыть Telegram", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val f = target as RestrictionsFragment; val pkg = payload as String
                // Removing a package that is not in the collection changes nothing, but the chips
                // are still redrawn.
                f.viewModel.alwaysAllowedApps.remove(pkg)
                f.refreshAlwaysAllowedChips()
            }
        }
    }
}
