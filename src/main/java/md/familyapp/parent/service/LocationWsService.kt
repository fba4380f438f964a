package md.familyapp.parent.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.map.LiveEventBus
import app.session.store.SessionStore
import md.familyapp.parent.FamilyApp
import md.familyapp.parent.R
import md.familyapp.parent.data.api.apiBaseUrl
import md.familyapp.parent.data.api.sharedHttp
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * The live-location socket. Started with "ws_start" and "family_id" (MainActivity, the map), it runs in the
 * foreground and keeps one WebSocket to the backend (the API base URL as ws://…/ws/family/<id>), publishing each
 * event to LiveEventBus.LIVE_EVENTS. A failed socket reconnects after 5 s; stopping the service closes it.
 */
class LocationWsService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private var socket: WebSocket? = null
    private var familyId: String? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationChannel(CHANNEL, "Местоположение детей", NotificationManager.IMPORTANCE_LOW))
        startForeground(1, NotificationCompat.Builder(this, CHANNEL).setSmallIcon(R.drawable.ic_child).setContentTitle(getString(R.string.app_name))
            .setContentText("Показываем, где дети, в реальном времени").setOngoing(true).build())
        val fid = intent?.getStringExtra("family_id")
        // MainActivity and the map both start it: a socket already open to the same family is kept.
        if (intent?.action == "ws_start" && fid != null && (fid != familyId || socket == null)) {
            familyId = fid
            connect()
        }
        return START_STICKY
    }

    private fun connect() {
        socket?.cancel()
        val token = (application as FamilyApp).component.sessionStoreProvider.get().readValue(SessionStore.accessTokenKey)
        val request = Request.Builder().url(apiBaseUrl(this).replaceFirst("http", "ws") + "ws/family/$familyId").header("Authorization", "Bearer $token").build()
        socket = sharedHttp.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                // A frame that is not a JSON object is dropped.
                try {
                    LiveEventBus.LIVE_EVENTS.tryEmit(JSONObject(text))
                } catch (_: Exception) {
                }
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                handler.postDelayed({ if (socket === webSocket) connect() }, 5000)
            }
        })
    }

    override fun onDestroy() {
        socket?.close(1000, null)
        socket = null
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        const val CHANNEL = "live_location"
    }
}
