/*
 * Sets up the Adjust SDK from manifest meta-data and sends tracked events to it. init must run
 * first. It reads the app token and the two revenue event types from the current activity's
 * application info, starts Adjust in production mode and registers the callbacks that report
 * resume and pause. trackEvent builds an event from a JSON payload and adds revenue only for the
 * two stored types. It also attaches the hashed phone and email and the IP as partner parameters.
 */
package app.bridge

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.cocos.lib.GlobalObject
import org.json.JSONObject
import java.security.MessageDigest

object AdjustBridge {

    /**
     * Event types that carry revenue; init sets them from meta-data and trackEvent compares them
     * with the payload's Type.
     */
    private var adType1: String? = ""
    private var adType2: String? = ""

    fun init() {
        val pkgName = GlobalObject.getActivity().packageName
        val appInfo = GlobalObject.getActivity().packageManager.getApplicationInfo(
            pkgName,
            PackageManager.GET_META_DATA
        )
        adType1 = appInfo.metaData.getString("ad_type1")
        adType2 = appInfo.metaData.getString("ad_type2")
        val adjustToken = appInfo.metaData.getString("ad_apptoken")

        val application = GlobalObject.getActivity().application
        Log.d("ADjust", "onCreate: ADjust: $adjustToken, $adType1, $adType2")
        val config = AdjustConfig(application, adjustToken, "production")
        config.setLogLevel(LogLevel.WARN)
        Adjust.onCreate(config)
        application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    fun trackEvent(event: String, json: JSONObject) {

        val type = json.optString("Type", "")
        // Phone and email are hashed before sending; a missing key hashes the fallback text
        // instead, so the parameter is never empty.
        val phone = sha256(json.optString("Phone", "default_phone"))
        val email = sha256(json.optString("Email", "default_email"))
        val ip = json.optString("IP", "default_ip")
        Log.d("ADjust", "JAVA 收到 $type")
        val adjustEvent = AdjustEvent(type)

        if (type == adType1 || type == adType2) {
            // Only revenue events need Amount and Unit; get throws JSONException when either key
            // is absent, and Amount may be a number or a numeric string because it is parsed
            // through toString.
            val value = json.get("Amount").toString().toDouble()
            val currency = json.get("Unit") as String
            Log.d("ADjust", "类型是充值金额 $value $currency")
            adjustEvent.setRevenue(value, currency)
        }

        adjustEvent.addPartnerParameter("ph", phone)
        adjustEvent.addPartnerParameter("em", email)
        adjustEvent.addPartnerParameter("client_ip_address", ip)
        Adjust.trackEvent(adjustEvent)
    }

    // Hàm sha256 cơ bản
    private fun sha256(input: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        // Each byte becomes two lowercase hex digits (a byte of -1 formats as ff), so the 32-byte
        // digest gives 64 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}

/** Tells Adjust when each activity resumes and pauses. */
class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) = Adjust.onResume()
    override fun onActivityPaused(activity: Activity) = Adjust.onPause()
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
