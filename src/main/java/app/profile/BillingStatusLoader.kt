package app.profile

internal suspend fun billingStatusLoader(vm: ProfileViewModel) {
    // On any failure the previously published billing status stays.
    try {
        vm._billingStatus.value = vm.api.getBillingStatus()
    } catch (_: Exception) { /* тихо */ }
}
