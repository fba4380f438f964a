/*
 * Decides for each push message between a broadcast limited to this package and a posted
 * notification, keyed only on the data field "type". The channel is created on every message,
 * which Android treats as a no-op once it exists.
 */
package md.familyapp.parent.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import md.familyapp.parent.R
import md.familyapp.parent.ui.onboarding.OnboardingActivity

/**
 * Push messages. "restrictions_changed" is passed on inside the app as RESTRICTIONS_CHANGED, which the open
 * restrictions screen turns into a reload; any other message is shown as a notification whose tap opens the
 * launcher activity with the message's "type" and "open_map" (a boolean) as extras, as MainActivity reads them.
 */
class FamilyMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        if (data["type"] == "restrictions_changed") {
            // setPackage limits delivery to receivers inside this app.
            sendBroadcast(Intent("md.familyapp.parent.RESTRICTIONS_CHANGED").setPackage(packageName))
            return
        }
        // toBoolean gives true only for "true" in any letter case; a missing or other value gives
        // false.
        val open = Intent(this, OnboardingActivity::class.java).putExtra("type", data["type"]).putExtra("open_map", data["open_map"].toBoolean())
        // Each message gets its own id, so one notification does not replace or reuse the tap of another.
        val id = System.currentTimeMillis().toInt()
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "Уведомления", NotificationManager.IMPORTANCE_DEFAULT))
        // Title and text come from the message's notification part; a data-only message gives null
        // for both.
        manager.notify(id, NotificationCompat.Builder(this, CHANNEL).setSmallIcon(R.drawable.ic_child)
            .setContentTitle(message.notification?.title).setContentText(message.notification?.body).setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)).build())
    }

    companion object {
        /**
         * The channel id; changing it creates a new channel and leaves the user's settings on the
         * old one.
         */
        const val CHANNEL = "messages"
    }
}
