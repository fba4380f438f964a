/*
 * Routes a tap on one of the profile screen's action rows, using the action code fixed at
 * construction. Logout goes through a confirmation dialog, and only its positive button calls
 * performLogout. Every other code starts an activity at once.
 */
package app.profile

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import md.familyapp.parent.ui.help.HelpActivity
import md.familyapp.parent.ui.profile.ProfileFragment
import md.familyapp.parent.ui.subscription.SubscriptionActivity

// action 0: logout, 1 and 2: subscription screen, otherwise: help screen
internal class ProfileActionClickListener(
    private val fragment: ProfileFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                AlertDialog.Builder(fragment.requireContext()).apply {
                    setTitle("Выйти из аккаунта?")
                    setMessage("Вы сможете снова войти, в том " +
                        "числе с другим номером телефона."
                    )
                    setPositiveButton("Выйти") { _, _ ->
                        fragment.performLogout()
                    }
                    // The negative button has no listener, so cancelling just dismisses the
                    // dialog.
                    setNegativeButton("Отмена", null)
                    show()
                }
            }
            1 -> {
                val intent = Intent(
                    fragment.requireContext(),
                    SubscriptionActivity::class.java
                )
                fragment.startActivity(intent)
            }
            // Code 2 builds the same intent as code 1, so both open the subscription screen.
            2 -> {
                val intent = Intent(
                    fragment.requireContext(),
                    SubscriptionActivity::class.java
                )
                fragment.startActivity(intent)
            }
            else -> {
                // This screen is started from the context rather than through the fragment, with
                // open_tickets set to false in the extras.
                val ctx = fragment.requireContext()
                ctx.startActivity(
                    Intent(
                        ctx, HelpActivity::class.java
                    ).putExtra("open_tickets", false)
                )
            }
        }
    }
}
