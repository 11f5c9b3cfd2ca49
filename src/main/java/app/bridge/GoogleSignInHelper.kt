/*
 * Runs Google sign-in for the script. signIn remembers the callback ID and launches the sign-in
 * screen from the activity given by attachActivity. onActivityResult turns the returned intent
 * into a task, and handleSignInResult reports its outcome through sendToScript. The activity and
 * the callback ID are file-level state shared by these calls, so attachActivity must run first.
 * Only one sign-in is tracked at a time: a second signIn before the first result arrives
 * overwrites callbackId.
 */
package app.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import java.lang.ref.WeakReference

private var activityRef: WeakReference<Activity>? = null
/**
 * Stays zero until the first signIn, so a matching result that arrives before any signIn reports
 * to callback 0.
 */
private var callbackId: Int = 0

/**
 * Throws IllegalStateException when the google_OAuth_id meta-data is missing or blank; signIn does
 * not catch it, so it reaches signIn's caller.
 */
private fun buildClient(activity: Activity): GoogleSignInClient {
    val clientId = getOAuthClientId(activity)
    if (clientId.isNullOrBlank()) {
        throw IllegalStateException("google_OAuth_id 未配置在 AndroidManifest.xml 中")
    }
    // Asking for an ID token with the client ID is what lets account.idToken be filled on success;
    // requestEmail fills account.email.
    val opts = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(clientId)
        .requestEmail()
        .build()

    return GoogleSignIn.getClient(activity, opts)
}
fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    Log.d("signInGoogle", "进入 onActivityResult 方法")
    if (data == null) {
        Log.w("signInGoogle", "data is null")
        return
    }
    Log.d("signInGoogle", "requestCode = $requestCode, resultCode = $resultCode, data = $data")

    // Must match the request code passed to startActivityForResult in signIn; other results are
    // ignored. A null intent returns earlier, so the script gets no callback in that case.
    if (requestCode == 123432) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        handleSignInResult(task)
    }
}

private fun handleSignInResult(task: Task<GoogleSignInAccount>) {
    Log.d("signInGoogle", "进入 handleSignInResult 方法")
    try {
        // getResult rethrows a failed task's ApiException, which sends control to the failure
        // branch below; other exception types are not caught here.
        val account = task.getResult(ApiException::class.java)
        // This holds the ID token requested in buildClient; it is null when no account is
        // returned.
        val idToken = account?.idToken
        Log.d("signInGoogle","Google SignIn Success id: ${account?.id}")
        Log.d("signInGoogle","Google SignIn Success Email: ${account?.email}" )
        Log.d("signInGoogle", "Google SignIn Success Token received: ${idToken != null}")

        // A fixed-ID "ok" event is sent before the per-call callback.
        sendToScript(324321,"ok")

        // The callback receives (true, token) on success and (false, message) on failure.
        sendToScript(callbackId, true, idToken)


    } catch (e: ApiException) {
        Log.e("signInGoogle", "Google SignIn failed: ${e.statusCode}, ${e.message}")
        sendToScript(callbackId, false, e.message)
    }
}

/**
 * Returns null when the package lookup fails or the meta-data entry is absent.
 */
fun getOAuthClientId(context: Context): String? {
    // Reads the client ID from the application's manifest meta-data. A value stored under that key
    // that is not a string also gives null from getString.
    return try {
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData
            ?.getString("google_OAuth_id")
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        null
    }
}

fun attachActivity(activity: Activity) {
    Log.d("signInGoogle", "初始化 Google 登录")
    // The reference is weak, so a destroyed activity is not kept alive; signIn then only logs an
    // error.
    activityRef = WeakReference(activity)
}

fun signIn(id:Int) {
    // The ID is stored before the activity check, so the next result always reports to the most
    // recent caller.
    callbackId = id
    Log.d("signInGoogle", "进入 signInGoogle 方法")
    Log.d("signInGoogle", id.toString())
    val act = activityRef?.get()
    if (act != null) {
        // buildClient can throw here when the client ID is missing, which leaves callbackId set
        // but starts no screen.
        val signInIntent = buildClient(act).signInIntent
        Log.d("signInGoogle", "启动 Google 登录界面")
        // Request code 123432 is the one onActivityResult filters on, so both must change
        // together.
        act.startActivityForResult(signInIntent, 123432)
    } else {
        Log.e("signInGoogle", "Activity 已被回收，无法启动 Google 登录")
    }
}
