package app.map

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import md.familyapp.parent.ui.map.MapFragment

/**
 * Polls forever, so the loop ends only when the calling coroutine is cancelled.
 */
suspend fun DeviceRefreshCoroutine(fragment: MapFragment) {
    while (true) {
        delay(5_000L)
        // A null route skips this cycle and waits another 5 seconds.
        val devices = fragment.viewModel.devices.value ?: continue
        for (device in devices) {
            // Each device fetch runs in its own coroutine, so a slow fetch never holds up the
            // loop.
            fragment.viewModel.viewModelScope.launch {
                FetchDeviceDetailsCoroutine(fragment.viewModel, device.id)
            }
            // stagger the per-device refreshes
            delay(600L)
        }
    }
}
