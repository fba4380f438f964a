/*
 * Checks one device's connection and, when the view model reports no internet, blanks the status
 * text, drops its cached battery level and refreshes its map symbol.
 */
package app.map

import md.familyapp.parent.data.model.DeviceInfo
import md.familyapp.parent.ui.map.MapFragment

internal class DeviceStatusJob(
    private val fragment: MapFragment,
    private val deviceInfo: DeviceInfo,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val check = fragment.viewModel.checkConnection(deviceInfo.id)
        if (check.first == "no_internet") {
            fragment.binding!!.statusText.text = ""
            fragment.batteryLevels.remove(deviceInfo.id)
            fragment.updateSymbol(deviceInfo.id)
        }
    }
}
