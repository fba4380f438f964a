/*
 * Prepares the map each time its style finishes loading. It resets the fragment's marker state and
 * symbol manager for the new style, registers a scaled child icon, and draws routes that were held
 * back before the style was ready. It then centres the camera and starts background work: a
 * connection check on the view model and, when a family id is stored, the location WebSocket
 * service and a collector that applies each live event through the fragment's handler.
 */
package app.map

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.session.store.SessionStore
import kotlinx.coroutines.launch
import md.familyapp.parent.R
import md.familyapp.parent.service.LocationWsService
import md.familyapp.parent.ui.map.MapFragment
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.plugins.annotation.SymbolManager

class MapStyleLoadedListener(private val fragment: MapFragment, private val map: MapLibreMap) : Style.OnStyleLoaded {
        override fun onStyleLoaded(style: Style) {
            fragment.mapStyle = style
            // Cleared before a new SymbolManager replaces the old one, so no remaining entry
            // refers to a symbol from the earlier manager.
            fragment.childMarkers.clear()
            // The binding!! throws if the style loads after the fragment's view binding has been
            // cleared.
            fragment.symbolManager = SymbolManager(fragment.binding!!.mapView, map, style).apply {
                iconAllowOverlap = true
                textAllowOverlap = true
            }

            // Загружаем иконку ребёнка (160x160)
            try {
                // decodeResource returns null when it cannot decode the resource, and then no
                // image is added. Any exception is swallowed, so the style finishes loading
                // without "child-marker".
                val rawIcon = BitmapFactory.decodeResource(fragment.resources, R.drawable.ic_child)
                rawIcon?.let {
                    val scaled = Bitmap.createScaledBitmap(it, 160, 160, true)
                    style.addImage("child-marker", scaled)
                }
            } catch (_: Exception) {}

            // Если есть «отложенные» маршруты ДО загрузки стиля —
            // перерисовываем через обычную логику.
            fragment.refreshSymbols()
            // A uid that already has a route trip is redrawn. Otherwise a line is drawn only from
            // two or more pending points, so a uid with one point is skipped.
            fragment.pendingPoints.forEach { (uid, pts) ->
                if (fragment.routeTrips[uid] != null) {
                    fragment.redrawRoute(uid)
                } else if (pts.size >= 2) {
                    fragment.drawRouteLayer(
                        uid,
                        MapFragment.toLineFeature(pts),
                        false
                    )
                }
            }

            // Переустанавливаем статус устройства
            fragment.updateDeviceStatus()

            // Uses the first stored location, or startCenter if none is stored, at zoom 14.
            val startTarget = fragment.lastLocations.values.firstOrNull() ?: MapFragment.startCenter
            map.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder().target(startTarget).zoom(14.0).build()
                )
            )

            // Long-click на карте
            map.addOnMapLongClickListener(MapLongClickListener(fragment))

            // Фоновое обновление статуса связи выбранного устройства
            val mapViewModel = fragment.viewModel
            mapViewModel.viewModelScope.launch {
                // With no device selected the check is skipped and connectionStatus keeps its
                // value.
                mapViewModel.deviceId.value?.let { mapViewModel.connectionStatus = mapViewModel.checkConnection(it) }
            }

            // Запуск единого WebSocket-канала
            fragment.viewModel.authPrefs.readValue(SessionStore.familyIdKey)?.let { fid ->
                val ctx = fragment.requireContext()
                val intent = Intent(ctx, LocationWsService::class.java).apply {
                    action = "ws_start"
                    putExtra("family_id", fid)
                }
                // Without a stored family id, neither the service nor the live-event collection
                // below is started.
                ctx.startForegroundService(intent)

                // каждый event при открытой карте → мгновенный локальный апдейт
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    // Collection is bound to the view lifecycle, so it stops when the view is
                    // destroyed. Each event is applied through liveEventHandler.
                    LiveEventBus.LIVE_EVENTS.collect { ev ->
                        fragment.liveEventHandler.post { fragment.applyLiveEvent(ev) }
                    }
                }
            }
        }
    }
