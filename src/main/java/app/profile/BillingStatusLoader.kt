package app.profile

internal suspend fun billingStatusLoader(vm: ProfileViewModel) {
    // On any failure null is published, which the screen shows as a failed load.
    try {
        vm._billingStatus.value = vm.api.getBillingStatus()
    } catch (_: Exception) { vm._billingStatus.value = null }
}
