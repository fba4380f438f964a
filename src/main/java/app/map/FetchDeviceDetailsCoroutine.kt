package app.map

import androidx.lifecycle.MutableLiveData

/** Refreshes one device's latest fix for the map (published as routeState); a failed call leaves it as it was. */
@Suppress("UNCHECKED_CAST")
internal suspend fun fetchDeviceDetails(viewModel: MapViewModel, deviceId: String) {
    val location = runCatching { viewModel.apiService.getLocation(deviceId) }.getOrNull() ?: return
    (viewModel.routeState as MutableLiveData<RouteState?>).value = RouteState(deviceId, location)
}
