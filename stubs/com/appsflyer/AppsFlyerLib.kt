// Stand-in for the AppsFlyer SDK, which talks to AppsFlyer's servers. It keeps what the app hands
// it: the dev key, whether it was started, and the logged events in order with their values. The
// AppsFlyer id is made once per install and kept in the app's preferences.
package com.appsflyer

import android.content.Context
import java.util.UUID

class AppsFlyerLib private constructor() {
    var devKey: String? = null
        private set
    var started = false
        private set
    val events = ArrayList<Pair<String, Map<String, Any>?>>()

    /** The conversion listener is not served by the stand-in. */
    fun init(key: String, conversionListener: Any?, context: Context): AppsFlyerLib {
        devKey = key
        return this
    }

    fun start(context: Context) {
        started = true
    }

    /**
     * Only appends the event to events in call order; the AppsFlyer SDK sends in-app events to its
     * servers.
     */
    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {
        events.add(eventName to eventValues)
    }

    fun setCustomerUserId(id: String) {
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, id)
    }

    fun getAppsFlyerUID(context: Context): String? {
        val prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE)
        prefs.getString("uid", null)?.let { return it }
        val uid = "${System.currentTimeMillis()}-${UUID.randomUUID().mostSignificantBits.toULong()}"
        prefs.edit().putString("uid", uid).apply()
        return uid
    }

    companion object {
        private val instance = AppsFlyerLib()

        fun getInstance(): AppsFlyerLib = instance
    }
}

class AppsFlyerProperties private constructor() {
    private val values = HashMap<String, String>()

    fun getString(key: String): String? = values[key]

    fun set(key: String, value: String) {
        values[key] = value
    }

    companion object {
        const val APP_USER_ID = "AppUserId"
        private val instance = AppsFlyerProperties()

        fun getInstance(): AppsFlyerProperties = instance
    }
}
