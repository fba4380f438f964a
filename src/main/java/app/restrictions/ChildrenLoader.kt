package app.restrictions

internal suspend fun RestrictionsViewModel.loadChildren() {
    loadingMutable.f(true)
    try {
        val list = api.getChildren()
        billingMutable.f(list)
        // A child is picked only when none is selected yet, so an existing choice is kept.
        if (deviceId == null && list.isNotEmpty()) {
            setDeviceId(h2.j_2.D(list).id)
        }
    } catch (e: Exception) {
        messageMutable.f("Не удалось загрузить детей")
    }
    loadingMutable.f(false)
}
