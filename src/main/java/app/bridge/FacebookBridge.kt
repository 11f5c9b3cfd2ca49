package app.bridge

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.cocos.lib.GlobalObject
import q.g_2
import q.i_2
import q.m_2
import t0.d0_2
import t0.f0_2
import x0.f_2

object FacebookBridge {

    /**
     * Set by login(). onActivityResult forwards only once this is set, and openLink requires it to
     * be non-null.
     */
    private var callbackManager: g_2? = null
    /**
     * Stored by requestLogin and echoed back by every login() callback, so the script can match a
     * result to its request.
     */
    private var requestCode: Int = 0

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if (callbackManager != null)
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    fun login() {
        // Each call replaces the previous callback manager, so only the newest listener receives
        // results.
        callbackManager = g_2.a_2.a()
        val fbMgr = d0_2.j.c()
        fbMgr.p(
            callbackManager!!,
            object : i_2<f0_2> {
                override fun onSuccess(res: f0_2) {
                    val tk = res.a().l()
                    sendToScript(requestCode, true, tk)
                }

                override fun onCancel() {
                    sendToScript(requestCode, false)
                }

                // The message sent to the script may be null.
                override fun a(exception: m_2) {
                    sendToScript(requestCode, false, exception.message)
                }
            })
    }

    /**
     * The code must be stored before any flow starts, because the asynchronous callbacks read it
     * later. When tk is non-null and tk.n() is false, success is reported at once without a flow.
     */
    fun requestLogin(code: Int) {
        requestCode = code
        var tk = com.facebook.a_2.o.e()
        if (tk == null || tk.n()) {
            val fbMgr: d0_2 = d0_2.j.c()
            fbMgr.k(GlobalObject.getActivity(), listOf("email", "public_profile"))
        } else {
            Log.i("@@", "isLoggedIn")
            sendToScript(code, true, tk.l())
        }
    }

    fun logout() {
        com.facebook.a_2.o.h(null)
        d0_2.j.c().l()
    }

    fun openLink(url: String, callbackId: Int) {
        val uri = Uri.parse(url)

        val linkContent = f_2.a_2().h(uri).n()

        val dialog = y0.a_2(GlobalObject.getActivity())
        dialog.i(callbackManager!!, object : i_2<v0.a_2> {
            override fun onSuccess(res: v0.a_2) {
                sendToScript(callbackId, true)
            }

            override fun onCancel() {
                sendToScript(callbackId, false)
            }

            override fun a(error: m_2) {
                sendToScript(callbackId, false)
            }
        })

        // NATIVE is tried first, and AUTOMATIC is used when dialog.n rejects the content in that
        // mode.
        var mode = y0.a_2.d_2.NATIVE
        if (!dialog.n(linkContent, mode)) {
            mode = y0.a_2.d_2.AUTOMATIC
        }
        dialog.q(linkContent, mode)
    }

    fun getRequestCode(): Int {
        return this.requestCode
    }
}
