package app.coroutine2

import cancellation.CancellableTask
import app.coroutine2.ResultSentinel.CompletedContinuation
import app.coroutine.context.Continuation
import coroutines.ContinuationInterceptor
import coroutines.CoroutineContext
import dispatch.ReusableContinuation
import dispatch.Symbols

abstract class InterceptedContinuation(
    completion: Continuation<Any?>?,
    @JvmField val storedContext: CoroutineContext?
) : BaseContinuation(completion) {
    /**
     * Inherits the completion's context; a null completion leaves storedContext null, and reading
     * context then throws.
     */
    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    override val context: CoroutineContext
        get() = storedContext!!

    @Transient
    @JvmField
    var intercepted: Continuation<Any?>? = null

    /** Releases the intercepted continuation, if any, and marks this continuation as completed. */
    public override fun releaseIntercepted() {
        val privateGetIntercepted = this.intercepted
        // Nothing to release when interception never happened or the interceptor returned this
        // same continuation.
        if (privateGetIntercepted != null && privateGetIntercepted !== this) {
            val continuationInterceptor =
                context[ContinuationInterceptor] as ContinuationInterceptor
            val dispatched = privateGetIntercepted as ReusableContinuation
            // Spin while another thread still holds the reusable continuation claimed
            while (ReusableContinuation.reusableUpdater.get(dispatched) === Symbols.CLAIMED) {
            }
            val reusable = ReusableContinuation.reusableUpdater.get(dispatched)
            (reusable as? CancellableTask)?.detach()
        }
        // Assigned on every path, so later reads see this continuation as finished even if nothing
        // was released.
        intercepted = CompletedContinuation
    }
}
