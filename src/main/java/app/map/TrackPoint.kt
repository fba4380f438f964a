/*
 * One location fix: position, timestamp, and optional speed and accuracy, with a short debug
 * string.
 */
package app.map

import org.maplibre.android.geometry.LatLng

data class TrackPoint(
    val position: LatLng,
    val time: Long,
    val speed: Float?,
    val accuracy: Float?
) {
    override fun toString(): String = "TP(p=$position, t=$time, v=$speed, acc=$accuracy)"
}
