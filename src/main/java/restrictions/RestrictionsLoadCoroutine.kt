/*
 * Suspending step that runs the view model's loadChildren and returns when it completes; the
 * selection and loading rules all belong to the view model.
 */
package restrictions

import app.restrictions.RestrictionsViewModel
import app.restrictions.loadChildren
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Loads the children, selecting the first when none is selected. */
class RestrictionsLoadCoroutine(val viewModel: RestrictionsViewModel, val completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.loadChildren()
}
