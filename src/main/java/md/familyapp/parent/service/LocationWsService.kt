package md.familyapp.parent.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Shell until J3 lands: the live-location WebSocket service ("ws_start" with "family_id"). */
class LocationWsService : Service() {
    override fun onBind(intent: Intent?): IBinder? = TODO("J3")
}
