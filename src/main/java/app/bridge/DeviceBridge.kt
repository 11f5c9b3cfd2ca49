/*
 * Gives the Cocos script side access to device details, the clipboard, screen orientation, a
 * two-button dialog and share sheets, plus functions from other bridge objects. registerHandlers
 * binds each function to a numeric id through a register call that matches its arity. Most
 * functions look up the activity or context from GlobalObject when called, not ahead of time.
 * showMessageBox replies later through sendToScript, using the callback id it was given. The
 * private active flag is written only through activate and setActive.
 */
package app.bridge

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.cocos.lib.GlobalObject
import java.io.File
import java.util.Locale
import org.json.JSONObject

// First install time, epoch milliseconds
fun getInstallTime(): String {
    val activity = GlobalObject.getActivity()
    val packageManager = activity.packageManager
    val packageInfo = packageManager.getPackageInfo(activity.packageName, 0)
    // The value is the raw millisecond count written as decimal digits, with no date formatting.
    return packageInfo.firstInstallTime.toString()
}

fun getPackageName(): String = GlobalObject.getActivity().packageName

// ISO 3-letter language code (e.g., "eng", "kor")
fun getSystemLanguage(): String = Locale.getDefault().isO3Language

/**
 * Only the first clip item is read. A missing clip, a clip with no items, or an item without text
 * all return "".
 */
private fun clipboardGet(): String {
    val clipboard = GlobalObject.getContext()
        ?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = clipboard.getPrimaryClip() ?: return ""
    if (clip.getItemCount() <= 0) return ""
    return clip.getItemAt(0).getText()?.toString() ?: ""
}

private fun clipboardSet(text: String) {
    val clipboard = GlobalObject.getContext()
        ?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The label is null, and the new clip replaces the whole primary clip.
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
}

fun setSupportedOrientation(type: String) {
    val activity = GlobalObject.getActivity()
    // Any string other than the three listed leaves the current orientation as it is. "all" hands
    // rotation over to the sensor.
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
    // getInt and getString throw a JSONException when a key is missing, so cb, title, msg, ok and
    // cancel are all required.
    var callback = arg.getInt("cb")

    val builder = AlertDialog.Builder(GlobalObject.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
    builder.setTitle(arg.getString("title"))
    builder.setMessage(arg.getString("msg"))
    // The "ok" label goes on the neutral button and "cancel" on the positive one. Either tap
    // passes the same callback id plus "ok" or "cancel" to sendToScript. Closing the dialog any
    // other way sends no callback.
    builder.setNeutralButton(arg.getString("ok")) { _, _ ->
        sendToScript(callback, "ok")
    }
    builder.setPositiveButton(arg.getString("cancel")) { _, _ ->
        sendToScript(callback, "cancel")
    }
    builder.show()
}

private var active = false

/**
 * Same as setActive(true).
 */
fun activate() {
    setActive(true)
}

fun setActive(b: Boolean) {
    active = b
}

fun shareText(text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // A chooser with a null title makes the user pick the target app each time.
    GlobalObject.getActivity().startActivity(Intent.createChooser(send, null))
}

// The image goes out as a content:// URI: Android 7 refuses file:// in an intent.
fun shareImage(path: String) {
    val activity = GlobalObject.getActivity()
    // The authority is the package name plus ".fileprovider". getUriForFile throws unless a
    // provider with that authority covers the path.
    val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(path))
    val send = Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    activity.startActivity(Intent.createChooser(send, null))
}

// Registers every handler under its numeric id.
fun registerHandlers() {
    // The Build fields go in as lambdas. Later handlers are function references.
    registerGetter(0, { Build.MODEL })
    registerGetter(1, { Build.BRAND })
    registerGetter(2, { Build.VERSION.RELEASE })
    registerNoArgs(3, ::getInstallTime)
    registerNoArgs(4, ::getPackageName)
    registerNoArgs(5, ::getSystemLanguage)
    registerNoArgs(6, ::clipboardGet)
    registerOneArg(7, ::clipboardSet)
    registerOneArg(8, ::setSupportedOrientation)
    registerOneArg(9, ImageOverlay::show)
    registerNoArgs(10, ImageOverlay::hide)
    registerNoArgs(50, ::getUUID)
    registerOneArg(51, ::showMessageBox)
    registerTwoArgs(501, AppsFlyerBridge::logEvent)
    registerOneArg(502, AppsFlyerBridge::setCustomerUserId)
    registerNoArgs(503, AppsFlyerBridge::getAppsFlyerUid)
    registerNoArgs(701, FirebaseBridge::getDeepLink)
    registerNoArgs(702, FirebaseBridge::getFcmToken)
    registerTwoArgs(801, ::initBilling)
    registerOneArg(802, ::purchase)
    registerOneArg(901, FacebookBridge::requestLogin)
    registerNoArgs(902, FacebookBridge::logout)
    registerTwoArgs(903, FacebookBridge::openLink)
    registerTwoArgs(1000, AdjustBridge::trackEvent)
    registerNoArgs(1009, ::getGaid)
    registerOneArg(1100, ::signIn)
    // The ids are not registered in numeric order. A changed id changes which number reaches the
    // function.
    registerOneArg(60, ::shareText)
    registerOneArg(61, ::shareImage)
}
