/*
 * Holds the suspended state of MapViewModel.loadLocationHistory: label, result, a source view
 * model and a timestamp. Resuming stores the result, sets the sign bit of label and calls
 * loadLocationHistory again with null and this object.
 */
package app.map;

public final class LoadLocationHistoryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public final MapViewModel owner;
    public Object result;
    public MapViewModel source;
    public long timestamp;

    public LoadLocationHistoryContinuation(MapViewModel mapViewModel, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = mapViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadLocationHistory(null, this);
    }
}
