package app.coroutine2

import app.coroutine.context.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class RestrictedLambda(final override val arity: Int, completion: Continuation<Any?>?) :
    RestrictedSuspensionContinuation(completion), FunctionBase<Any?> {

    final override fun toString(): String {
        // A lambda not yet bound to a completion prints its lambda signature instead.
        if (completion == null) return Reflection.renderLambdaToString(this)
        return super.toString()
    }
}
