/*
 * Wraps the AppsFlyer SDK. init reads the dev key from manifest meta-data and starts the SDK.
 * After that, events are logged with their JSON parameters converted to a map, and a customer user
 * id can be set once.
 */
package app.bridge

import android.content.pm.PackageManager
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.cocos.lib.GlobalObject
import org.json.JSONObject

object AppsFlyerBridge {

    fun getAppsFlyerUid(): String? {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(GlobalObject.getContext())
    }

    //初始化
    fun init() {
        val pkgName = GlobalObject.getActivity().packageName
        val info = GlobalObject.getActivity().packageManager.getApplicationInfo(
            pkgName,
            PackageManager.GET_META_DATA
        )
        // A missing af_apptoken entry becomes an empty string, so init still receives a non-null
        // key.
        var aft = info.metaData.getString("af_apptoken")
        if (aft == null) {
            aft = ""
        }
        println("AF_Token: $aft")
        AppsFlyerLib.getInstance().init(aft, null, GlobalObject.getActivity().applicationContext)
        AppsFlyerLib.getInstance().start(GlobalObject.getContext())
    }

    fun logEvent(event: String, params: JSONObject) {
        AppsFlyerLib.getInstance()
            .logEvent(
                GlobalObject.getActivity().applicationContext,
                event,
                toMap(params)
            )
    }

    fun setCustomerUserId(userid: String) {
        // An id already stored under AppUserId wins and the new one is only logged, so the first
        // id set is kept.
        val uid = AppsFlyerProperties.getInstance().getString("AppUserId")
        if (uid == null) {
            Log.d("setCustomerUserId:", userid)
            AppsFlyerLib.getInstance().setCustomerUserId(userid)
        } else {
            Log.d("setCustomerUserId:", uid)
        }
    }

    /**
     * Copies top-level keys only; nested JSONObject or JSONArray values go into the map as those
     * objects.
     */
    private fun toMap(jsonObject: JSONObject): Map<String, Any> {
        val map = HashMap<String, Any>()
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = jsonObject[key]
            map[key] = value
        }
        return map
    }
}
