package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Shell until J6 lands. */
class RestrictionsReceiver(val target: Any, val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent): Unit = TODO("J6")
}
