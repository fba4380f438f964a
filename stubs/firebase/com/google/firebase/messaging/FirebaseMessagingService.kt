// Stand-in for Firebase Cloud Messaging's service base and its message: the push service that delivers messages
// can't be had here, so a run creates the app's service and hands it a RemoteMessage itself, as the push service would.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    /** Called with each message the push service delivers. */
    open fun onMessageReceived(message: RemoteMessage) {}
}

/** A push message: its data, and the notification part with its title and body, when it has one. */
class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}
