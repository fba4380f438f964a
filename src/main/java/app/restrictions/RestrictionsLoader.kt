/*
 * Loads a child's restrictions along with installed-app labels, replacing the shared label map and
 * the blocked and always-allowed sets, but only while that child is still selected.
 */
package app.restrictions

import java.util.concurrent.CancellationException

internal suspend fun RestrictionsViewModel.loadRestrictions(childId: String) {
    loadingMutable.value = true
    // A failed app list falls back to an empty list, so labels end up cleared rather than the load
    // failing.
    val apps = runCatching { api.getInstalledApps(childId) }.getOrDefault(emptyList())
    try {
        val restrictions = api.getRestrictions(childId)
        // Results for a child no longer selected are dropped before any shared state is touched.
        if (childId != deviceId) return
        packageLabels.clear()
        apps.forEach { packageLabels[it.packageName] = it.appName }
        blockedApps.clear()
        blockedApps.addAll(restrictions.blockedApps)
        alwaysAllowedApps.clear()
        alwaysAllowedApps.addAll(restrictions.allowedApps)
        restrictionsMutable.value = restrictions
        // Rechecked after publishing, so loading is cleared only if this child is still selected.
        if (childId != deviceId) return
        loadingMutable.value = false
    } catch (e: CancellationException) {
        if (childId == deviceId) loadingMutable.value = false
        throw e
    } catch (e: retrofit2.HttpException) {
        // A 402 clears loading without a message, while a 500 also shows the message.
        if (childId == deviceId && e.code() != 402) {
            messageMutable.value = "Не удалось загрузить настройки ребёнка"
        }
        if (childId == deviceId) loadingMutable.value = false
    } catch (e: Exception) {
        if (childId == deviceId) {
            messageMutable.value = "Не удалось загрузить настройки ребёнка"
            loadingMutable.value = false
        }
    }
}
