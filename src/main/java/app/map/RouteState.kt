package app.map

import md.familyapp.parent.data.model.LocationResponse

/** A child's latest fix as fetchDeviceDetails last fetched it; the map moves that child's marker to it. */
data class RouteState(val childId: String, val location: LocationResponse)
