/*
 * Builds a GeoJSON Feature string with a LineString geometry from a list of points, inside a
 * coroutine. The points are split into overlapping chunks, and each chunk is passed through
 * MapFragment.matchRoute. The results are collected in one coordinates array through
 * MapFragment.appendAll. It returns null for fewer than two input points, for fewer than two
 * collected coordinates, and for any exception.
 */
package app.map;

import java.util.List;

import md.familyapp.parent.ui.map.MapFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GeoJsonLineBuilder extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final MapFragment fragment;
    public final List points;

    public GeoJsonLineBuilder(List list, MapFragment mapFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.points = list;
        this.fragment = mapFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call runs a fresh instance built by create.
        return ((GeoJsonLineBuilder) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // The copy keeps the same captured points and fragment and binds them to the new
        // continuation.
        return new GeoJsonLineBuilder(this.points, this.fragment, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        List chunk;
        // Rethrows at once if the coroutine was resumed with a failure result.
        kotlin.ResultKt.throwOnFailure(obj);
        try {
            if (this.points.size() < 2) {
                return null;
            }
            JSONArray coordinates = new JSONArray();
            int i = 0;
            // Chunks of up to 95 points, each overlapping the previous one by a point.
            while (i < this.points.size()) {
                int min = Math.min(i + 95, this.points.size());
                if (i == 0) {
                    chunk = this.points.subList(0, min);
                } else {
                    // Later chunks start one point back, so they hold up to 96 points. With 200
                    // points, i=0 takes 0..94, i=95 takes 94..189, and i=190 takes 189..199.
                    chunk = this.points.subList(i - 1, min);
                }
                MapFragment.appendAll(coordinates, MapFragment.matchRoute(0, chunk));
                i += 95;
            }
            // Enough input points do not ensure enough output, because the coordinates come only
            // from what matchRoute returned.
            if (coordinates.length() < 2) {
                return null;
            }
            JSONObject feature = new JSONObject();
            feature.put("type", "Feature");
            JSONObject geometry = new JSONObject();
            geometry.put("type", "LineString");
            geometry.put("coordinates", coordinates);
            feature.put("geometry", geometry);
            feature.put("properties", new JSONObject());
            return feature.toString();
        } catch (Exception unused) {
            return null;
        }
    }
}
