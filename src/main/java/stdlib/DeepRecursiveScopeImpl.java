/*
 * A continuation with an empty context. Resuming it clears e and keeps the result object in f.
 */
package stdlib;

public final class DeepRecursiveScopeImpl implements kotlin.coroutines.Continuation<Object> {
    public kotlin.jvm.functions.Function3 d;
    public kotlin.coroutines.Continuation e;
    public Object f;

    @Override
    public final kotlin.coroutines.CoroutineContext getContext() {
        // Always returns EmptyCoroutineContext.
        return kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object obj) {
        this.e = null;
        this.f = obj;
    }
}
