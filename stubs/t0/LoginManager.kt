// Stand-in for the Facebook SDK's login manager (d0_2, d0_2.j.c() gives it) and login result
// (f0_2), under the names that FacebookBridge calls. k() opens the login screen for a result; its
// "access_token" extra (with "expires_in" seconds, if any) becomes the current token and the
// success; l() logs out, clearing the current token.
package t0

import android.app.Activity
import android.content.Intent
import com.facebook.a_2
import q.g_2
import q.i_2
import q.m_2

class f0_2(private val token: a_2) {
    fun a(): a_2 = token
}

class d0_2 private constructor() {
    fun p(callbackManager: g_2, callback: i_2<f0_2>) {
        callbackManager.register(LOGIN_REQUEST, callback) { data ->
            val token = data.getStringExtra("access_token") ?: throw m_2("no access token")
            val expiresAt = if (data.hasExtra("expires_in")) {
                System.currentTimeMillis() + data.getLongExtra("expires_in", 0) * 1000
            } else {
                Long.MAX_VALUE
            }
            f0_2(a_2(token, expiresAt).also { a_2.o.h(it) })
        }
    }

    fun k(activity: Activity, permissions: Collection<String>) {
        val intent = Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", ArrayList(permissions))
        activity.startActivityForResult(intent, LOGIN_REQUEST)
    }

    fun l() {
        a_2.o.h(null)
    }

    companion object j {
        const val ACTION_LOGIN = "com.facebook.LOGIN"
        const val LOGIN_REQUEST = 9001
        private val instance = d0_2()

        fun c(): d0_2 = instance
    }
}
