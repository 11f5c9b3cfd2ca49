// Stand-in for Firebase Cloud Messaging, which works through Google Play services on the device:
// the messaging token is made once.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * Made once per process; Firebase keeps the token across restarts.
     */
    private val tokenValue: String by lazy { UUID.randomUUID().toString().replace("-", "") }

    val token: Task<String>
        get() = Task<String>().apply { setResult(tokenValue) }

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance(): FirebaseMessaging = instance
    }
}
