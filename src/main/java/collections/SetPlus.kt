package collections

import h2.p_2
import h2.y_2
import m0.g_2

fun <T> plusSets(set: Set<T>, elements: Set<T>): LinkedHashSet<T> {
    val result = LinkedHashSet<T>(y_2.j(set.size + elements.size))
    // Elements of set come first in iteration order.
    result.addAll(set)
    p_2.y(result, elements)
    return result
}

fun Set<g_2>.plusElement(element: g_2): LinkedHashSet<g_2> {
    val result = LinkedHashSet<g_2>(y_2.j(size + 1))
    result.addAll(this)
    // An element already present keeps its original position.
    result.add(element)
    return result
}
