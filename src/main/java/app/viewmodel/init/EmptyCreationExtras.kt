@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.viewmodel.init

import androidx.lifecycle.viewmodel.CreationExtras

/**
 * An empty [CreationExtras] implementation that has no entries. [get] will always
 * return `null`.
 */
internal class EmptyCreationExtras private constructor() : CreationExtras() {
    /**
     * Every key misses here, so callers always get null and never a default value.
     */
    override fun <T> get(key: Key<T>): T? = null
    companion object {
        /**
         * One shared instance is enough because the object holds no state.
         */
        @JvmField val Empty: EmptyCreationExtras = EmptyCreationExtras()
    }
}
