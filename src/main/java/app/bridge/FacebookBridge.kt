/*
 * Connects the Facebook login and share flows to the script side and reports each outcome through
 * sendToScript with a numeric code. login must run first: it creates the callback manager that
 * onActivityResult forwards results to and that openLink registers its share callback on.
 * requestLogin stores the caller's code. It then either reports an existing valid token at once or
 * starts a read-permission login whose result reaches the callback registered in login.
 */
package app.bridge

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.cocos.lib.GlobalObject
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

object FacebookBridge {

    /**
     * Created by login and needed by onActivityResult and openLink; the !! in openLink throws if
     * login has not run.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Shared between requestLogin, which sets it, and the login callbacks, which read it when the
     * flow finishes.
     */
    private var requestCode: Int = 0

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (callbackManager != null)
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    fun login() {
        callbackManager = CallbackManager.Factory.create()
        val fbMgr = LoginManager.getInstance()
        fbMgr.registerCallback(
            callbackManager!!,
            object : FacebookCallback<LoginResult> {
                // Success hands the access token string to the script; errors pass the exception
                // message and cancel passes nothing.
                override fun onSuccess(res: LoginResult) {
                    val tk = res.accessToken.token
                    sendToScript(requestCode, true, tk)
                }

                override fun onCancel() {
                    sendToScript(requestCode, false)
                }

                override fun onError(exception: FacebookException) {
                    sendToScript(requestCode, false, exception.message)
                }
            })
    }

    /**
     * The code must be stored before any flow starts, because the asynchronous callbacks read it
     * later. When tk is non-null and not expired, success is reported at once without a flow.
     */
    fun requestLogin(code: Int) {
        requestCode = code
        var tk = AccessToken.getCurrentAccessToken()
        if (tk == null || tk.isExpired) {
            val fbMgr: LoginManager = LoginManager.getInstance()
            fbMgr.logInWithReadPermissions(GlobalObject.getActivity(), listOf("email", "public_profile"))
        } else {
            Log.i("@@", "isLoggedIn")
            sendToScript(code, true, tk.token)
        }
    }

    /**
     * Clears the cached token as well as the login manager's session, so the next requestLogin
     * starts a new flow.
     */
    fun logout() {
        AccessToken.setCurrentAccessToken(null)
        LoginManager.getInstance().logOut()
    }

    fun openLink(url: String, callbackId: Int) {
        val uri = Uri.parse(url)

        val linkContent = ShareLinkContent.Builder().setContentUrl(uri).build()

        val dialog = ShareDialog(GlobalObject.getActivity())
        dialog.registerCallback(callbackManager!!, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(res: Sharer.Result) {
                sendToScript(callbackId, true)
            }

            override fun onCancel() {
                sendToScript(callbackId, false)
            }

            override fun onError(error: FacebookException) {
                // Share errors are reported like a cancel, with no message.
                sendToScript(callbackId, false)
            }
        })

        // NATIVE is tried first, and AUTOMATIC is used when the dialog can't show the content in
        // that mode.
        var mode = ShareDialog.Mode.NATIVE
        if (!dialog.canShow(linkContent, mode)) {
            mode = ShareDialog.Mode.AUTOMATIC
        }
        dialog.show(linkContent, mode)
    }

    fun getRequestCode(): Int {
        return this.requestCode
    }
}
