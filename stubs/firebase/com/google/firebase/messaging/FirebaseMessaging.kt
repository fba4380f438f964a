// Stand-in for Firebase Cloud Messaging: push can't be had here, so no token is ever issued.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    /** The push token; here the task fails, as it does on a device without push services. */
    val token: Task<String> get() = Tasks.forException(UnsupportedOperationException("push is not available"))

    companion object {
        private val instance = FirebaseMessaging()
        // Needs no initialized FirebaseApp, which the real one requires.
        @JvmStatic fun getInstance() = instance
    }
}
