/*
 * Stands for the context with no elements: lookups give null, folds return the initial value,
 * removing keys changes nothing, and adding a context returns that context itself.
 */
package app.coroutine.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext

object EmptyContext: CoroutineContext, Serializable {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = null

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = initial

    override fun plus(context: CoroutineContext): CoroutineContext = context

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = this

    override fun hashCode(): Int = 0

    override fun toString(): String = "EmptyCoroutineContext"
}
