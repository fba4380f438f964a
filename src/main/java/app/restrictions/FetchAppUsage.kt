package app.restrictions

import kotlinx.coroutines.CancellationException
import r3.o_2

internal suspend fun RestrictionsViewModel.fetchAppUsage(deviceId: String, period: String) {
    loadingMutable.f(true)
    try {
        var report = api.getAppUsage(deviceId, period)
        // Nothing on the server yet: ask the device to refresh and poll until it uploads.
        if (report.isEmpty()) {
            messageMutable.f("Запрашиваю статистику с телефона ребёнка…")
            report = refreshApps(deviceId, { api.getAppUsage(deviceId, period) })
        }
        if (deviceId == this.deviceId) {
            usageMutable.f(report)
            if (report.isEmpty()) {
                messageMutable.f(
                    "Телефон ребёнка не прислал статистику — проверьте, что он включён и в сети, и попробуйте ещё раз"
                )
            }
        }
    } catch (e: o_2) {
        messageMutable.f(
            when (e.d) {
                402 -> "Подписка неактивна — оформите подписку, чтобы видеть статистику"
                404 -> "Устройство не найдено"
                else -> "Ошибка загрузки статистики (код ${e.d})"
            }
        )
    } catch (e: CancellationException) {
        loadingMutable.f(false)
        throw e
    } catch (e: Exception) {
        messageMutable.f("Ошибка загрузки статистики: ${e.message ?: "нет соединения"}")
    } catch (e: Throwable) {
        loadingMutable.f(false)
        throw e
    }
    loadingMutable.f(false)
}
