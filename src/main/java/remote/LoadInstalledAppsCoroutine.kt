/*
 * Suspending function object that asks the view model's api for childId's installed apps and
 * returns that list as it comes, with no caching or error handling.
 */
package remote

import app.restrictions.RestrictionsViewModel
import kotlin.coroutines.Continuation
import md.familyapp.parent.data.model.InstalledAppDto

/** One poll of the child's installed apps. */
class LoadInstalledAppsCoroutine(val viewModel: RestrictionsViewModel, val childId: String, val completion: Continuation<*>?) : suspend () -> List<InstalledAppDto> {
    override suspend fun invoke() = viewModel.api.getInstalledApps(childId)
}
