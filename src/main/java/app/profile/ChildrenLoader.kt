package app.profile

internal suspend fun childrenLoader(vm: ProfileViewModel) {
    try {
        val list = vm.api.getChildren()
        // Colours are assigned before the list is published. On failure the previous list stays.
        vm.childStylePrefs.assignColors(list.map { it.id })
        vm._children.value = list
    } catch (_: Exception) { /* тихо */ }
}
