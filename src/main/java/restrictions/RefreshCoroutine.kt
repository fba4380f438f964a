package restrictions

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

/** Shell until J6 lands. */
class RefreshCoroutine(val fragment: RestrictionsFragment, val completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("J6")
}
