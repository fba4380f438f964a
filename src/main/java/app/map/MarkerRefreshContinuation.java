package app.map;

/**
 * Keeps state across suspension for fetchRoute.
 */
public final class MarkerRefreshContinuation extends m2.c_2 {
    public int label;
    public final MapViewModel owner;
    public Object result;

    public MarkerRefreshContinuation(MapViewModel mapViewModel, m2.c_2 completion) {
        super(completion);
        this.owner = mapViewModel;
    }

    @Override
    public final Object i(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, then re-enters fetchRoute with a null argument, 0L and this
        // object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchRoute(null, 0L, this);
    }
}
