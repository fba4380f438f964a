/*
 * Loads the child list into shared state and shows a message on failure. It selects the first
 * child only when no device is selected yet and the list is not empty.
 */
package app.restrictions

internal suspend fun RestrictionsViewModel.loadChildren() {
    loadingMutable.value = true
    try {
        val list = api.getChildren()
        childrenMutable.value = list
        if (deviceId == null && list.isNotEmpty()) {
            setDeviceId(list.first().id)
        }
    } catch (e: Exception) {
        messageMutable.value = "Не удалось загрузить детей"
    }
    loadingMutable.value = false
}
