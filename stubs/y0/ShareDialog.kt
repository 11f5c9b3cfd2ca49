// Stand-in for the Facebook SDK's share dialog (y0.a_2), under the names that FacebookBridge calls:
// i() registers the callback, n() tells whether a mode can show (NATIVE only when the Facebook app
// is installed), q() opens the share screen for a result, which the callback manager reports.
package y0

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import q.g_2
import q.i_2
import x0.f_2

class a_2(private val activity: Activity) {
    enum class d_2 { AUTOMATIC, NATIVE }

    fun i(callbackManager: g_2, callback: i_2<v0.a_2>) {
        callbackManager.register(SHARE_REQUEST, callback) { v0.a_2(it.getStringExtra("postId")) }
    }

    fun n(content: f_2, mode: d_2): Boolean = mode != d_2.NATIVE || appInstalled()

    fun q(content: f_2, mode: d_2) {
        val intent = Intent(ACTION_SHARE).putExtra("link", content.contentUrl?.toString())
        if (mode == d_2.NATIVE || appInstalled()) intent.setPackage(FACEBOOK_APP)
        activity.startActivityForResult(intent, SHARE_REQUEST)
    }

    private fun appInstalled(): Boolean = try {
        activity.packageManager.getPackageInfo(FACEBOOK_APP, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        const val ACTION_SHARE = "com.facebook.SHARE"
        const val FACEBOOK_APP = "com.facebook.katana"
        const val SHARE_REQUEST = 9002
    }
}
