/*
 * Fetches children, passes their ids to assignColors, then publishes the list; exceptions leave
 * _children unchanged.
 */
package app.profile

internal suspend fun childrenLoader(viewModel: ProfileViewModel) {
    try {
        val list = viewModel.api.getChildren()
        viewModel.childStylePrefs.assignColors(list.map { it.id })
        viewModel._children.value = list
    } catch (_: Exception) { /* тихо */ }
}
