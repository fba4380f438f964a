package app.restrictions

import java.util.concurrent.CancellationException

internal suspend fun RestrictionsViewModel.loadRestrictions(childId: String) {
    loadingMutable.f(true)
    // A failed app-list fetch is tolerated. Labels then stay empty, but restrictions still load.
    val apps = runCatching { api.getInstalledApps(childId) }.getOrDefault(emptyList())
    try {
        val restrictions = api.getRestrictions(childId)
        // Results for a child no longer selected are discarded.
        if (childId != deviceId) return
        packageLabels.clear()
        apps.forEach { packageLabels[it.packageName] = it.appName }
        allowedPackages.clear()
        allowedPackages.addAll(restrictions.allowedPackages)
        blockedPackages.clear()
        blockedPackages.addAll(restrictions.blockedPackages)
        restrictionsMutable.f(restrictions)
        if (childId != deviceId) return
        loadingMutable.f(false)
    } catch (e: CancellationException) {
        // The loading flag is cleared only for the current child, since a newer load may own it.
        if (childId == deviceId) loadingMutable.f(false)
        throw e
    } catch (e: r3.o_2) {
        // A 402 status shows no message.
        if (childId == deviceId && e.d != 402) {
            messageMutable.f("Не удалось загрузить настройки ребёнка")
        }
        if (childId == deviceId) loadingMutable.f(false)
    } catch (e: Exception) {
        if (childId == deviceId) {
            messageMutable.f("Не удалось загрузить настройки ребёнка")
            loadingMutable.f(false)
        }
    }
}
