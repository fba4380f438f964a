package app.map;

import java.util.Iterator;
import java.util.List;

import md.familyapp.parent.ui.map.MapFragment;

import org.json.JSONArray;

/**
 * Keeps state for snapRoute across suspension: chunk position, iterator and partial results.
 */
public final class GeoJsonPolylineContinuation extends m2.c_2 {
    public JSONArray array;
    public int chunkIndex;
    public List chunks;
    public MapFragment fragment;
    public Iterator iterator;
    public int label;
    public final MapFragment owner;
    public List points;
    public Object result;

    public GeoJsonPolylineContinuation(MapFragment mapFragment, m2.c_2 completion) {
        super(completion);
        this.owner = mapFragment;
    }

    @Override
    public final Object i(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters the static snapRoute for owner with this object.
        return MapFragment.snapRoute(this.owner, null, this);
    }
}
