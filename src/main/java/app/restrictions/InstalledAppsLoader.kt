/*
 * Loads a child's installed apps, asking refreshApps when the server returns none, then publishes
 * the apps and their labels only while that child is still selected.
 */
package app.restrictions

import java.util.concurrent.CancellationException
import remote.LoadInstalledAppsCoroutine

internal suspend fun RestrictionsViewModel.loadInstalledApps(childId: String) {
    loadingMutable.value = true
    try {
        var apps = api.getInstalledApps(childId)
        if (apps.isEmpty()) {
            messageMutable.value = "Запрашиваю список с телефона ребёнка…"
            apps = refreshApps(childId, LoadInstalledAppsCoroutine(this, childId, null))
        }
        // A reply for a child no longer selected is dropped; finally still clears loading.
        if (childId != deviceId) return
        // Labels are merged into packageLabels without clearing, so earlier entries stay.
        apps.forEach { packageLabels[it.packageName] = it.appName }
        appsMutable.value = apps
        if (apps.isEmpty()) {
            messageMutable.value = "Телефон ребёнка не ответил — проверьте, что он включён и в сети, и попробуйте ещё раз"
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        messageMutable.value = "Ошибка загрузки приложений"
    } finally {
        loadingMutable.value = false
    }
}
