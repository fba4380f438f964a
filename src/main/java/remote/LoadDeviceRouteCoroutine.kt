package remote

import app.restrictions.RestrictionsViewModel
import kotlin.coroutines.Continuation
import md.familyapp.parent.data.model.InstalledAppDto

/** Shell until J6 lands. */
class LoadDeviceRouteCoroutine(val viewModel: RestrictionsViewModel, val childId: String, val completion: Continuation<*>?) : suspend () -> List<InstalledAppDto> {
    override suspend fun invoke(): List<InstalledAppDto> = TODO("J6")
}
