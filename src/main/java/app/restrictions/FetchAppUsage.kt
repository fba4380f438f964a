/*
 * Loads a device's app-usage report into the view model's LiveData; when the server returns
 * nothing it asks the device to upload and polls through refreshApps. HTTP and other exceptions
 * become a user-facing message, while the loading flag is cleared on every exit path.
 */
package app.restrictions

import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

internal suspend fun RestrictionsViewModel.fetchAppUsage(deviceId: String, period: String) {
    loadingMutable.value = true
    try {
        var report = api.getAppUsage(deviceId, period)
        // Nothing on the server yet: ask the device to refresh and poll until it uploads.
        if (report.isEmpty()) {
            messageMutable.value = "Запрашиваю статистику с телефона ребёнка…"
            report = refreshApps(deviceId, { api.getAppUsage(deviceId, period) })
        }
        // The poll can last up to 24 s and the user may switch devices meanwhile, so a report for
        // a device that is no longer selected is dropped.
        if (deviceId == this.deviceId) {
            usageMutable.value = report
            if (report.isEmpty()) {
                messageMutable.setValue(
                    "Телефон ребёнка не прислал статистику — проверьте, что он включён и в сети, и попробуйте ещё раз"
                )
            }
        }
    } catch (e: HttpException) {
        messageMutable.setValue(
            when (e.code()) {
                402 -> "Подписка неактивна — оформите подписку, чтобы видеть статистику"
                404 -> "Устройство не найдено"
                else -> "Ошибка загрузки статистики (код ${e.code()})"
            }
        )
    } catch (e: CancellationException) {
        // Cancellation must propagate to stop the coroutine; the flag is reset here because the
        // final line is skipped.
        loadingMutable.value = false
        throw e
    } catch (e: Exception) {
        messageMutable.value = "Ошибка загрузки статистики: ${e.message ?: "нет соединения"}"
    } catch (e: Throwable) {
        loadingMutable.value = false
        throw e
    }
    loadingMutable.value = false
}
