/*
 * Builds a coroutine context as a linked chain: each node holds one element and keeps the rest on
 * its left, ending in a non-combined context. get walks from the head leftward, plus merges
 * through ContextFold.FoldMerge, and minusKey rebuilds only the nodes it must.
 */
package app.coroutine.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext

class CombinedContext(val element: CoroutineContext.Element, val left: CoroutineContext) : CoroutineContext, Serializable {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            // The head is checked first, so with CombinedContext(B, A), a key that both share
            // returns B.
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next !is CombinedContext) return next[key]
            cur = next
        }
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyContext) this else context.fold(this, ContextFold.FoldMerge) as CoroutineContext

    private fun contains(element: CoroutineContext.Element): Boolean = get(element.key) == element

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!this.contains(cur.element)) return false
            val next = cur.left
            if (next !is CombinedContext) return this.contains(next as CoroutineContext.Element)
            cur = next
        }
    }

    private fun size(): Int {
        // Starts at 2 because the head node and the final non-combined left both count; each
        // further combined node adds one.
        var size = 2
        var cur = this
        while (true) {
            cur = (cur.left as? CombinedContext) ?: return size
            size++
        }
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        element[key]?.let { left }
            ?: left.minusKey(key).let {
                when {
                    it === left -> this
                    it === EmptyContext -> element
                    else -> CombinedContext(element, it)
                }
            }

    override fun equals(other: Any?): Boolean =
        this === other || (other is CombinedContext && other.size() == size() && other.containsAll(this))

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String = "[${fold("", ContextFold.FoldToString) as String}]"
}
