// Stand-in for the MapLibre renderer, which needs native code that can't run here: the members the app calls.
package org.maplibre.android.geometry

/** A point in degrees; equal when both coordinates are equal. */
data class LatLng(var latitude: Double = 0.0, var longitude: Double = 0.0)
