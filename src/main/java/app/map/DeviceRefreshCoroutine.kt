package app.map

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import md.familyapp.parent.ui.map.MapFragment

/**
 * Polls forever, so the loop ends only when the calling coroutine is cancelled.
 */
suspend fun refreshDevices(fragment: MapFragment) {
    while (true) {
        delay(5_000L)
        // With no device list yet this cycle is skipped, and it waits another 5 seconds.
        val devices = fragment.viewModel.devices.value ?: continue
        for (device in devices) {
            // Each device fetch runs in its own coroutine, so a slow fetch never holds up the
            // loop.
            fragment.viewModel.viewModelScope.launch {
                fetchDeviceDetails(fragment.viewModel, device.id)
            }
            // stagger the per-device refreshes
            delay(600L)
        }
    }
}
