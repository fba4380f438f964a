package app.map

/**
 * Отправляет запрос на пробуждение устройства ребёнка; ошибки игнорируются.
 */
internal suspend fun wakeChild(viewModel: MapViewModel, childId: String) {
    // Best-effort request: failures are swallowed so the caller carries on.
    try {
        viewModel.apiService.wakeChild(childId)
    } catch (
        @Suppress("TooGenericExceptionCaught")
        e: Exception
    ) {
        // Ошибка не передаётся дальше
    }
}
