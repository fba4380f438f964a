/*
 * Forwards every received broadcast to the restrictions screen's view model as a scheduled
 * refresh; target must be a RestrictionsFragment, or onReceive throws ClassCastException.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

/** RESTRICTIONS_CHANGED; kind 2: the restrictions screen reloads its child's restrictions. */
class RestrictionsReceiver(val target: Any, val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = (target as RestrictionsFragment).viewModel.scheduleRefresh()
}
