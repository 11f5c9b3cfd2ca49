/*
 * Collects the FCM token and any dynamic link from the launch intent into two fields that script
 * code reads through getters. Both arrive asynchronously after init, so the getters return empty
 * strings until the listeners fire.
 */
package app.bridge

import android.util.Log
import com.cocos.lib.GlobalObject
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

object FirebaseBridge {

    private var fcmToken: String = ""
    private var deepLink: String = ""

    fun getFcmToken(): String {
        Log.d("MessageToken:", fcmToken)
        return fcmToken
    }

    fun getDeepLink():String{
        return deepLink
    }

    fun init() {
        Log.d("Firebase_init","Firebase_initIN")
        try {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task -> onTokenComplete(task) }

            Firebase.dynamicLinks
                .getDynamicLink(GlobalObject.getActivity().intent)
                .addOnSuccessListener(GlobalObject.getActivity()) {
                    DynamicLinkHandler.onLinkReceived(it)
                }
                .addOnFailureListener(GlobalObject.getActivity(), ::onLinkFailure)
        } catch (e: Exception) {
            // Only exceptions thrown while registering are caught here; asynchronous failures go
            // to the listeners.
            e.printStackTrace()
        }
    }

    private fun onTokenComplete(task: Task<String>) {
        // A failed task leaves the previous token in place.
        if (!task.isSuccessful) {
            return
        }
        fcmToken = task.result
        Log.d("firebaseToken:", fcmToken)
    }

    private object DynamicLinkHandler {
        fun onLinkReceived(it: PendingDynamicLinkData?) {
            // Null link data, or data without a link, leaves deepLink unchanged.
            if (it?.link != null) {
                setDeepLink(it.link.toString())
            }
        }
    }

    private fun onLinkFailure(e: Exception) {
        Log.w("Firebase", "getDynamicLink:onFailure", e)
    }

    fun setDeepLink(link: String) {
        deepLink = link
    }

    fun setFcmToken(token: String) {
        fcmToken = token
    }
}
