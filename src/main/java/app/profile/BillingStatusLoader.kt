package app.profile

internal suspend fun billingStatusLoader(viewModel: ProfileViewModel) {
    // On any failure null is published, which the screen shows as a failed load.
    try {
        viewModel._billingStatus.value = viewModel.api.getBillingStatus()
    } catch (_: Exception) { viewModel._billingStatus.value = null }
}
