/*
 * Builds insertion-ordered unions where the first set's elements come first, added ones follow and
 * duplicates appear once; the suppression allows calling the library-internal mapCapacity to
 * presize results.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package collections

import androidx.navigation.NavBackStackEntry

fun <T> plusSets(set: Set<T>, elements: Set<T>): LinkedHashSet<T> {
    val result = LinkedHashSet<T>(mapCapacity(set.size + elements.size))
    result.addAll(set)
    result.addAll(elements)
    return result
}

fun Set<NavBackStackEntry>.plusElement(element: NavBackStackEntry): LinkedHashSet<NavBackStackEntry> {
    val result = LinkedHashSet<NavBackStackEntry>(mapCapacity(size + 1))
    result.addAll(this)
    result.add(element)
    return result
}
