package app.map;

/**
 * Keeps state across suspension for fetchGeofences.
 */
public final class RouteSaveContinuation extends m2.c_2 {
    public int label;
    public final MapViewModel owner;
    public Object result;

    public RouteSaveContinuation(MapViewModel mapViewModel, m2.c_2 completion) {
        super(completion);
        this.owner = mapViewModel;
    }

    @Override
    public final Object i(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before re-entering fetchGeofences with this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchGeofences(null, this);
    }
}
