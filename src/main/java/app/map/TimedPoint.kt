package app.map

import org.maplibre.android.geometry.LatLng

/**
 * Точка маршрута с меткой времени [t].
 * [t] == 0 означает «времени нет».
 */
data class TimedPoint(
    val point: LatLng,
    val t: Long,
    val speed: Float? = null,
    val anchor: Boolean = false,
    val acc: Float? = null
)
