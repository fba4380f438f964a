package app.coroutine2

import app.coroutine.context.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class SuspendLambda(final override val arity: Int, completion: Continuation<Any?>?) :
    InterceptedContinuation(completion), FunctionBase<Any?> {

    final override fun toString(): String {
        // An unbound lambda, with no completion, prints its lambda signature instead.
        if (completion == null) return Reflection.renderLambdaToString(this)
        return super.toString()
    }
}
