package app.restrictions

import md.familyapp.parent.data.model.RestrictionsUpdateRequest

internal suspend fun RestrictionsViewModel.updateRestrictions(
    deviceId: String,
    packages: List<String>,
    startTime: String,
    endTime: String
) {
    loadingMutable.f(true)
    try {
        api.updateRestrictions(
            deviceId,
            RestrictionsUpdateRequest(
                allowedPackages.toList(),
                packages,
                startTime,
                blockedPackages.toList(),
                endTime
            )
        )
        statusMutable.f(true)
    } catch (e: Exception) {
        statusMutable.f(false)
    }
    loadingMutable.f(false)
}
