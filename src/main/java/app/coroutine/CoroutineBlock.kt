@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

/**
 * При первом возобновлении запускает [block] с [receiver], при втором отдаёт результат,
 * с которым [block] был возобновлён после приостановки.
 */
class CoroutineBlock(
    private val block: Function2<Any?, Continuation<Any?>, Any?>,
    private val receiver: Any?,
    completion: Continuation<Any?>
) : RestrictedContinuationImpl(completion) {
    private var label = 0

    /**
     * Label 0 starts block and label 1 returns what block was resumed with, so a third resume
     * reaches the error branch.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                // A failure passed at the start is rethrown here, so block never runs on an error.
                result.getOrThrow()
                block(receiver, this)
            }
            1 -> {
                label = 2
                // Returns the value or rethrows the failure that block was resumed with after
                // suspending.
                result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
    }
}
