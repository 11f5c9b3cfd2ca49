package app.bridge

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.provider.Settings
import com.cocos.lib.GlobalObject
import java.util.Locale
import org.json.JSONObject

// First install time, epoch milliseconds
fun getInstallTime(): String {
    val activity = GlobalObject.getActivity()
    val packageManager = activity.packageManager
    val packageInfo = packageManager.getPackageInfo(activity.packageName, 0)
    // firstInstallTime stays the same across app updates.
    return packageInfo.firstInstallTime.toString()
}

fun getPackageName(): String = GlobalObject.getActivity().packageName

// ISO 3-letter language code (e.g., "eng", "kor")
fun getSystemLanguage(): String = Locale.getDefault().isO3Language

private fun clipboardGet(): String {
    val clipboard = GlobalObject.getContext()
        ?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Returns "" when there is no clip, it has no items, or its first item has no text. Only item
    // 0 is read.
    val clip = clipboard.getPrimaryClip() ?: return ""
    if (clip.getItemCount() <= 0) return ""
    return clip.getItemAt(0).getText()?.toString() ?: ""
}

private fun clipboardSet(text: String) {
    val clipboard = GlobalObject.getContext()
        ?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
}

fun setSupportedOrientation(type: String) {
    val activity = GlobalObject.getActivity()
    // Any other value leaves the current orientation unchanged.
    when (type) {
        "portrait" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        "landscape" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        "all" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        else -> {}
    }
}

// ANDROID_ID
fun getUUID(): String =
    Settings.Secure.getString(GlobalObject.getActivity().contentResolver, Settings.Secure.ANDROID_ID)

fun showMessageBox(arg: JSONObject) {
    // getInt and getString throw JSONException if "cb", "title", "msg", "ok" or "cancel" is
    // missing.
    var callback = arg.getInt("cb")

    // 5 is AlertDialog.THEME_DEVICE_DEFAULT_LIGHT
    val builder = AlertDialog.Builder(GlobalObject.getContext(), 5)
    builder.setTitle(arg.getString("title"))
    builder.setMessage(arg.getString("msg"))
    // The "ok" label goes on the neutral button and "cancel" on the positive one. Either tap
    // passes the same callback id plus "ok" or "cancel" to callJS. Closing the dialog any other
    // way sends no callback.
    builder.setNeutralButton(arg.getString("ok")) { _, _ ->
        callJS(callback, "ok")
    }
    builder.setPositiveButton(arg.getString("cancel")) { _, _ ->
        callJS(callback, "cancel")
    }
    builder.show()
}

fun activate() {
    setActive(true)
}

// Registers every handler under its numeric id.
fun registerHandlers() {
    // These ids are the keys the JS side calls by. Each id is registered once here.
    registerGetter(0, { Build.MODEL } as () -> String)
    registerGetter(1, { Build.BRAND } as () -> String)
    registerGetter(2, { Build.VERSION.RELEASE } as () -> String)
    registerNoArgs(3, ::getInstallTime)
    registerNoArgs(4, ::getPackageName)
    registerNoArgs(5, ::getSystemLanguage)
    registerNoArgs(6, ::clipboardGet)
    registerOneArg(7, ::clipboardSet)
    registerOneArg(8, ::setSupportedOrientation)
    registerOneArg(9, ::createFloatButton)
    registerNoArgs(10, ::removeFloatButton)
    registerNoArgs(50, ::getUUID)
    registerOneArg(51, ::showMessageBox)
    registerTwoArgs(501, ::AppsFlyer_logEvent)
    registerOneArg(502, ::AppsFlyer_setCustomerUserId)
    registerNoArgs(503, ::AppsFlyer_getAppsFlyerUID)
    registerNoArgs(701, ::Firebase_getDeepLink)
    registerNoArgs(702, ::Firebase_getCloudMessageToken)
    registerTwoArgs(801, ::GooglePay_init)
    registerOneArg(802, ::GooglePay_purchase)
    registerOneArg(901, ::Facebook_login)
    registerNoArgs(902, ::Facebook_logout)
    registerTwoArgs(903, ::Facebook_shareUrl)
    registerTwoArgs(1000, ::ADjust_trackEvent)
    registerNoArgs(1009, ::returnGAID)
    registerOneArg(1100, ::signInGoogle)
    registerOneArg(60, ::shareText)
    registerOneArg(61, ::shareImage)
}
