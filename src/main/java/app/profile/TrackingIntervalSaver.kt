/*
 * Saves a child's tracking interval on the server, then caches it locally as interval_<childId>
 * and reports true; any exception skips the cache and reports false with its message or a
 * fallback.
 */
package app.profile

import md.familyapp.parent.data.model.TrackingIntervalRequest

internal suspend fun trackingIntervalSaver(
    viewModel: ProfileViewModel,
    childId: String,
    interval: Int,
    onResult: (Boolean, String?) -> Unit
) {
    try {
        viewModel.api.setTrackingInterval(childId, TrackingIntervalRequest(interval))
        viewModel.childStylePrefs.prefs.edit().putInt("interval_$childId", interval).apply()
        onResult(true, null)
    } catch (e: Exception) {
        onResult(false, e.message ?: "Ошибка сети")
    }
}
