@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.viewmodel.init

import androidx.lifecycle.viewmodel.CreationExtras

/**
 * A [CreationExtras] implementation that uses a [MutableMap] to store
 * and retrieve [CreationExtras] entries by [Key].
 *
 * @param [initialExtras] An [CreationExtras] containing the initial set of entries.
 */
@Suppress("UNCHECKED_CAST")
internal class MutableCreationExtras(
    initialExtras: CreationExtras = EmptyCreationExtras.Empty
) : CreationExtras() {
    /**
     * Entries from initialExtras are put into this map once at construction.
     */
    private val map = mutableMapOf<Key<*>, Any?>()
    init {
        map.putAll(initialExtras.map)
    }
    /**
     * A missing key gives null; the cast trusts that each value was stored under a key of the same
     * type.
     */
    override fun <T> get(key: Key<T>): T? = map[key] as T?
}
