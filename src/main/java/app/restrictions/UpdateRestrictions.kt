/*
 * Sends the current blocked and always-allowed sets, with the given schedule and PINs, for one
 * device, and raises loading around the call and reports the outcome through status.
 */
package app.restrictions

import md.familyapp.parent.data.model.RestrictionsUpdateRequest
import md.familyapp.parent.data.model.ScheduleSlot

internal suspend fun RestrictionsViewModel.updateRestrictions(
    deviceId: String,
    schedule: List<ScheduleSlot>,
    screenLockPin: String?,
    settingsPin: String
) {
    loadingMutable.value = true
    try {
        api.updateRestrictions(
            deviceId,
            RestrictionsUpdateRequest(
                blockedApps.toList(),
                schedule,
                screenLockPin,
                alwaysAllowedApps.toList(),
                settingsPin
            )
        )
        statusMutable.value = true
    } catch (e: Exception) {
        // Any caught Exception, cancellation included, reports failure.
        statusMutable.value = false
    }
    // Placed after try/catch, so loading clears on both outcomes.
    loadingMutable.value = false
}
