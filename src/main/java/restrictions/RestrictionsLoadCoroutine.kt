package restrictions

import app.restrictions.RestrictionsViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Shell until J6 lands. */
class RestrictionsLoadCoroutine(val viewModel: RestrictionsViewModel, val completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("J6")
}
