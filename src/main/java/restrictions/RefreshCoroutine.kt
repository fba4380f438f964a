/*
 * Suspending step that builds a ButtonAlphaUpdater for the given fragment and waits for its update
 * to finish; every run builds a fresh updater, so runs share no state here.
 */
package restrictions

import app.restrictions.ButtonAlphaUpdater
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

/** Re-reads the billing status: isPaid, and the paid buttons dimmed while it is off. */
class RefreshCoroutine(val fragment: RestrictionsFragment, val completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ButtonAlphaUpdater(fragment).update()
}
