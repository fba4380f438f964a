/*
 * Inflates fragment_map and looks up the map view, the status line and six action buttons by id.
 * They are handed to the fragment as one holder whose fields never change.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import md.familyapp.parent.R
import org.maplibre.android.maps.MapView

/** View binding of fragment_map: the map, the selected child's status line and the map's buttons. */
class MapBinding(
    val root: View, val mapView: MapView, val statusText: TextView,
    val btnRing: Button, val btnWake: Button, val btnZones: Button, val btnHistory: Button, val btnStyle: Button, val btnAudio: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MapBinding {
            // With attachToParent true the inflater returns the parent itself, so v and every
            // lookup below then cover the whole parent tree.
            val v = inflater.inflate(R.layout.fragment_map, parent, attachToParent)
            // An id missing from the layout gives null from findViewById, which fails the
            // constructor's non-null parameter check with a NullPointerException.
            return MapBinding(
                v, v.findViewById(R.id.mapView), v.findViewById(R.id.statusText), v.findViewById(R.id.btnRing), v.findViewById(R.id.btnWake),
                v.findViewById(R.id.btnZones), v.findViewById(R.id.btnHistory), v.findViewById(R.id.btnStyle), v.findViewById(R.id.btnAudio),
            )
        }
    }
}
