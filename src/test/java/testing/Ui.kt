package testing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Idles the main looper (advancing its clock by [tick], if given) every 20 ms until [cond] holds; fails with [message] after [ms]. */
fun waitUntil(ms: Long = 5000, tick: Duration? = null, message: () -> String = { "timed out; last toast: ${ShadowToast.getTextOfLatestToast()}" }, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
        shadowOf(Looper.getMainLooper()).run { if (tick == null) idle() else idleFor(tick) }
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError(message())
        Thread.sleep(20)
    }
}

/** [v] and all views under it. */
fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
fun texts(v: View) = views(v).mapNotNull { (it as? TextView)?.text?.toString() }
fun View.withText(t: String) = views(this).first { (it as? TextView)?.text?.toString() == t }
