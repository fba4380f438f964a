package app.map

/** Shell until J3 lands: refreshes one device's details for the map. */
internal suspend fun FetchDeviceDetailsCoroutine(viewModel: MapViewModel, deviceId: String): Unit = TODO("J3")
