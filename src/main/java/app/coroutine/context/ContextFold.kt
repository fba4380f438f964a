/*
 * Provides the two fold operations that CombinedContext uses: rendering elements as
 * comma-separated text, and merging one element into an accumulated context. Both cast their
 * untyped arguments, so they need a String or CoroutineContext accumulator and a context element.
 */
package app.coroutine.context

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.ContinuationInterceptor

// kind 0 joins elements into a string, any other kind merges an element into a context
class ContextFold private constructor(
    private val kind: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(acc: Any?, element: Any?): Any? = when (kind) {
        0 -> {
            val text = acc as String
            val kt = element as CoroutineContext.Element
            // The first element is written bare and later ones follow ", ", so A then B gives "A,
            // B".
            if (text.isEmpty()) kt.toString() else "$text, $kt"
        }

        else -> {
            val folded = acc as CoroutineContext
            val kt = element as CoroutineContext.Element
            // Removing the element's key first means an added element replaces any existing one
            // with the same key.
            val removed = folded.minusKey(kt.key)
            if (removed === EmptyContext) {
                kt
            } else {
                // The interceptor is kept as the outermost element
                val interceptor = removed[ContinuationInterceptor]
                if (interceptor == null) {
                    CombinedContext(kt, removed)
                } else {
                    val rest = removed.minusKey(ContinuationInterceptor)
                    if (rest === EmptyContext) {
                        CombinedContext(interceptor, kt)
                    } else {
                        CombinedContext(
                            interceptor,
                            CombinedContext(kt, rest),
                        )
                    }
                }
            }
        }
    }

    companion object {
        val FoldToString: ContextFold = ContextFold(0)
        val FoldMerge: ContextFold = ContextFold(1)
    }
}
