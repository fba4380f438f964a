package app.restrictions

import md.familyapp.parent.data.model.RestrictionsUpdateRequest
import md.familyapp.parent.data.model.ScheduleSlot

internal suspend fun RestrictionsViewModel.updateRestrictions(
    deviceId: String,
    packages: List<ScheduleSlot>,
    startTime: String?,
    endTime: String
) {
    loadingMutable.value = true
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
        statusMutable.value = true
    } catch (e: Exception) {
        statusMutable.value = false
    }
    loadingMutable.value = false
}
