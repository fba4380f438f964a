/*
 * Holds the restriction state for one selected device. It keeps LiveData streams for the screen,
 * plus in-memory sets of blocked and always-allowed package names and a label map. setDeviceId
 * clears all of that when the device or the loaded restrictions differ, seeds an empty
 * RestrictionsResponse and starts a refresh. scheduleRefresh cancels any running load before
 * launching loadRestrictions in viewModelScope. refreshApps checks the selected deviceId on every
 * round, so switching devices stops the poll from returning stale results.
 */
package app.restrictions

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import md.familyapp.parent.data.api.ApiService
import md.familyapp.parent.data.model.RestrictionsResponse

class RestrictionsViewModel(internal val api: ApiService) : ViewModel() {
    internal val restrictionsMutable = MutableLiveData<RestrictionsResponse>()
    val restrictions: MutableLiveData<RestrictionsResponse> = restrictionsMutable

    internal val statusMutable = MutableLiveData<Boolean>()
    val status: MutableLiveData<Boolean> = statusMutable

    internal val loadingMutable = MutableLiveData<Boolean>(false)
    val loading: MutableLiveData<Boolean> = loadingMutable

    val childrenMutable = MutableLiveData<List<Any>>(emptyList())
    val children: MutableLiveData<List<Any>> = childrenMutable

    internal val appsMutable = MutableLiveData<List<Any>>()
    val apps: MutableLiveData<List<Any>> = appsMutable

    internal val usageMutable = MutableLiveData<List<Any>>()
    val usage: MutableLiveData<List<Any>> = usageMutable

    internal val messageMutable = MutableLiveData<String>()
    val message: MutableLiveData<String> = messageMutable

    internal var deviceId: String? = null
        private set
    internal val blockedApps = linkedSetOf<String>()
    internal val alwaysAllowedApps = linkedSetOf<String>()
    internal val packageLabels = mutableMapOf<String, String>()
    private var refreshJob: Job? = null

    /**
     * Asks the device to re-upload its apps, then polls [fetch] every 2 s for up to 24 s.
     * Returns an empty list when nothing arrived in time or the selected device changed.
     */
    internal suspend fun <T> refreshApps(deviceId: String, fetch: suspend () -> List<T>): List<T> {
        // A failed refresh request is ignored, and polling still starts.
        runCatching { api.requestAppsRefresh(deviceId) }
        // With a 2 s delay before each fetch, a 24 s deadline allows about 12 fetches.
        val deadline = System.currentTimeMillis() + 24_000L
        while (System.currentTimeMillis() < deadline) {
            delay(2_000L)
            // Compared after each wait, so a setDeviceId call for another device ends the poll
            // with an empty list.
            if (deviceId != this.deviceId) return emptyList()
            // A throwing fetch counts as empty, so one error does not end the loop before the
            // deadline.
            val result = runCatching { fetch() }.getOrDefault(emptyList())
            if (result.isNotEmpty()) return result
        }
        return emptyList()
    }

    fun setDeviceId(deviceId: String) {
        // Also counts as changed when restrictions are null or hold another id, even if deviceId
        // already matches.
        val changed = deviceId != this.deviceId || restrictionsMutable.value?.deviceId != deviceId
        if (!changed) return

        this.deviceId = deviceId
        blockedApps.clear()
        alwaysAllowedApps.clear()
        packageLabels.clear()
        appsMutable.value = emptyList()
        restrictionsMutable.value = RestrictionsResponse(deviceId = deviceId)
        scheduleRefresh()
    }

    fun blockApp(packageName: String) {
        blockedApps += packageName
        // Keeps a package from sitting in both sets; unblocking leaves alwaysAllowedApps
        // untouched.
        alwaysAllowedApps -= packageName
    }

    fun unblockApp(packageName: String) {
        blockedApps -= packageName
    }

    fun getLabel(packageName: String) = packageLabels[packageName] ?: packageName

    suspend fun isBillingActive(): Boolean = try {
        api.getBillingStatus().featuresActive
    } catch (e: Exception) {
        // Any failure reports billing as active.
        true
    }

    fun scheduleRefresh() {
        // With no device selected, nothing is scheduled.
        val currentDeviceId = deviceId ?: return
        // Cancelling first leaves only the newest load running.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            loadRestrictions(currentDeviceId)
        }
    }
}
