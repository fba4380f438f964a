package databinding

import android.view.View
import android.widget.TextView
import org.maplibre.android.maps.MapView

/** Shell until J3 lands: the views of the map screen that its callers read. */
class MapBinding(val root: View, val mapView: MapView, val statusText: TextView)
