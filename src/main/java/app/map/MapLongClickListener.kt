package app.map

import androidx.appcompat.app.AlertDialog
import app.handlers.DialogActionListener
import md.familyapp.parent.ui.map.MapFragment
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

/** A long press on the map opens the place-type menu for a safe zone there (DialogActionListener kind 4). */
class MapLongClickListener(private val fragment: MapFragment) : MapLibreMap.OnMapLongClickListener {
    override fun onMapLongClick(point: LatLng): Boolean {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle("Добавить место")
            .setItems(arrayOf("🏠 Дом", "🏫 Школа", "🏡 Садик", "⚽ Секция", "📍 Другое место", "⏳ Разовое место"), DialogActionListener(4, fragment, point))
            .setNegativeButton("Отмена", null)
            .show()
        return true
    }
}
