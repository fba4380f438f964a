// Stand-in for the MapLibre renderer, which needs native code that can't run here: the members the app calls.
package org.maplibre.android.style.layers

open class Layer(val id: String) {
    /** The properties set on the layer, by name. */
    val properties = LinkedHashMap<String, Any?>()
}

/** A line drawn from the features of the source [sourceId]. */
class LineLayer(id: String, val sourceId: String) : Layer(id) {
    fun withProperties(vararg values: PropertyValue<*>) = apply { values.forEach { properties[it.name] = it.value } }
}

class PropertyValue<T>(@JvmField val name: String, @JvmField val value: T)

object PropertyFactory {
    @JvmStatic fun lineColor(value: String) = PropertyValue("line-color", value)
    @JvmStatic fun lineWidth(value: Float) = PropertyValue("line-width", value)
    @JvmStatic fun lineDasharray(value: Array<Float>) = PropertyValue("line-dasharray", value)
}
