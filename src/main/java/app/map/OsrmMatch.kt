package app.map

import org.json.JSONArray

/**
 * Результат сопоставления маршрута с дорогами: координаты и уверенность [confidence].
 */
data class OsrmMatch(val coords: JSONArray, val confidence: Double)
