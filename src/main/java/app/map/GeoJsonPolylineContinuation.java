/*
 * Holds the suspended state of MapFragment.snapRoute: the label, the last result, and the working
 * values it keeps between suspensions (points, chunks, chunk index, iterator, output array,
 * fragment). Resuming stores the result, sets the sign bit of label and calls snapRoute again with
 * the owner, null and this object.
 */
package app.map;

import java.util.Iterator;
import java.util.List;

import md.familyapp.parent.ui.map.MapFragment;

import org.json.JSONArray;

public final class GeoJsonPolylineContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public JSONArray array;
    public int chunkIndex;
    public List chunks;
    public MapFragment fragment;
    public Iterator iterator;
    public int label;
    public final MapFragment owner;
    public List points;
    public Object result;

    public GeoJsonPolylineContinuation(MapFragment mapFragment, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = mapFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MapFragment.snapRoute(this.owner, null, this);
    }
}
