package app.restrictions

import androidx.lifecycle.F_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import md.familyapp.parent.data.api.ApiService
import md.familyapp.parent.data.model.RestrictionsResponse

class RestrictionsViewModel(internal val api: ApiService) : ViewModel() {
    private val restrictionsMutable = F_2<RestrictionsResponse>()
    val restrictions: F_2<RestrictionsResponse> = restrictionsMutable

    internal val statusMutable = F_2<Boolean>()
    val status: F_2<Boolean> = statusMutable

    internal val loadingMutable = F_2<Boolean>(false)
    val loading: F_2<Boolean> = loadingMutable

    val billingMutable = F_2<List<Any>>(emptyList())
    val billing: F_2<List<Any>> = billingMutable

    private val appsMutable = F_2<List<Any>>()
    val apps: F_2<List<Any>> = appsMutable

    internal val usageMutable = F_2<List<Any>>()
    val usage: F_2<List<Any>> = usageMutable

    internal val messageMutable = F_2<String>()
    val message: F_2<String> = messageMutable

    internal var deviceId: String? = null
        private set
    internal val allowedPackages = linkedSetOf<String>()
    internal val blockedPackages = linkedSetOf<String>()
    private val packageLabels = mutableMapOf<String, String>()
    private var refreshJob: Job? = null

    /**
     * Asks the device to re-upload its apps, then polls [fetch] every 2 s for up to 24 s.
     * Returns an empty list when nothing arrived in time or the selected device changed.
     */
    internal suspend fun <T> refreshApps(deviceId: String, fetch: suspend () -> List<T>): List<T> {
        runCatching { api.requestAppsRefresh(deviceId) }
        val deadline = System.currentTimeMillis() + 24_000L
        while (System.currentTimeMillis() < deadline) {
            delay(2_000L)
            if (deviceId != this.deviceId) return emptyList()
            val result = runCatching { fetch() }.getOrDefault(emptyList())
            if (result.isNotEmpty()) return result
        }
        return emptyList()
    }

    fun setDeviceId(deviceId: String) {
        val changed = deviceId != this.deviceId || restrictionsMutable.d()?.deviceId != deviceId
        if (!changed) return

        this.deviceId = deviceId
        allowedPackages.clear()
        blockedPackages.clear()
        packageLabels.clear()
        appsMutable.f(emptyList())
        restrictionsMutable.f(RestrictionsResponse(deviceId = deviceId))
        scheduleRefresh()
    }

    fun allowPackage(packageName: String) {
        allowedPackages += packageName
        blockedPackages -= packageName
    }

    fun blockPackage(packageName: String) {
        allowedPackages -= packageName
    }

    fun getLabel(packageName: String) = packageLabels[packageName] ?: packageName

    suspend fun isBillingActive(): Boolean = try {
        api.getBillingStatus().featuresActive
    } catch (e: Exception) {
        true
    }

    fun scheduleRefresh() {
        val currentDeviceId = deviceId ?: return
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            refreshRestrictions(currentDeviceId)
        }
    }
}
