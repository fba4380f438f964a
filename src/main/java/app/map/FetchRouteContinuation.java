/*
 * Holds the suspended state of MapViewModel.fetchRoute, a label and the last result. Resuming
 * stores the result, sets the sign bit of label and calls fetchRoute again with null, 0L and this
 * object.
 */
package app.map;

public final class FetchRouteContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public final MapViewModel owner;
    public Object result;

    public FetchRouteContinuation(MapViewModel mapViewModel, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = mapViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR leaves the low bits of label as they were and only raises the sign bit.
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchRoute(null, 0L, this);
    }
}
