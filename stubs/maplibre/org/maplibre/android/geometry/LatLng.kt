// Stand-in for the MapLibre renderer, which needs native code that can't run here: the members the app calls.
package org.maplibre.android.geometry

/** A point in degrees; equal when both coordinates are equal. */
data class LatLng(var latitude: Double = 0.0, var longitude: Double = 0.0) {
    /** Great-circle distance in metres (haversine on a sphere of radius 6 371 009 m). */
    fun distanceTo(other: LatLng): Double {
        val dLat = Math.toRadians(other.latitude - latitude)
        val dLon = Math.toRadians(other.longitude - longitude)
        val a = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(other.latitude)) * Math.sin(dLon / 2).let { it * it }
        return 2 * 6_371_009.0 * Math.asin(Math.sqrt(a))
    }
}
