/*
 * Shared Robolectric helpers: a wait that polls by running the main looper, view-tree walks that
 * collect texts, and signing in against the StubBackend.
 */
package testing

import android.os.Looper
import app.session.store.SessionStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import md.familyapp.parent.FamilyApp
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.StubBackend

/** Idles the main looper (advancing its clock by [tick], if given) every 20 ms until [cond] holds; fails with [message] after [ms]. */
fun waitUntil(ms: Long = 5000, tick: Duration? = null, message: () -> String = { "timed out; last toast: ${ShadowToast.getTextOfLatestToast()}" }, cond: () -> Boolean) {
    // The limit is wall-clock time; idle() runs only tasks already due, while idleFor also
    // advances the looper's clock so that delayed posts fire.
    val end = System.currentTimeMillis() + ms
    while (true) {
        shadowOf(Looper.getMainLooper()).run { if (tick == null) idle() else idleFor(tick) }
        if (cond()) return
        // The condition is checked before the deadline, so a success on the last pass still
        // counts.
        if (System.currentTimeMillis() > end) throw AssertionError(message())
        Thread.sleep(20)
    }
}

/** [v] and all views under it. */
fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
/**
 * Includes hidden views and empty texts, unlike the visible-only walk in StartApp.
 */
fun texts(v: View) = views(v).mapNotNull { (it as? TextView)?.text?.toString() }
/**
 * Throws NoSuchElementException when no TextView has exactly the text t.
 */
fun View.withText(t: String) = views(this).first { (it as? TextView)?.text?.toString() == t }

/** Starts the stub backend, points the app at it and signs its seeded parent in (storing [familyId] when given); returns its base URL. */
fun StubBackend.startSignedIn(familyId: String? = null): String {
    val base = start()
    System.setProperty("familyapp.api_base_url", base)
    (RuntimeEnvironment.getApplication() as FamilyApp).component.sessionStoreProvider.get().run {
        writeValue(SessionStore.accessTokenKey, signIn("+37360000001"))
        familyId?.let { writeValue(SessionStore.familyIdKey, it) }
    }
    return base
}
