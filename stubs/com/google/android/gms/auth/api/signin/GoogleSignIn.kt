// Stand-in for Google Play services' sign-in. The sign-in intent carries the client id; the
// sign-in screen gives back a result intent that holds the account (extras "id", "email",
// "idToken") or, without an account, the failure's status code (extra "status").
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

class GoogleSignInOptions private constructor(val idTokenClientId: String?, val email: Boolean) {
    class Builder(options: GoogleSignInOptions) {
        private var clientId = options.idTokenClientId
        private var email = options.email

        fun requestIdToken(clientId: String) = apply { this.clientId = clientId }

        fun requestEmail() = apply { email = true }

        fun build() = GoogleSignInOptions(clientId, email)
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
    }
}

class GoogleSignInAccount(val id: String?, val email: String?, val idToken: String?)

class GoogleSignInClient(private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)
            .putExtra("clientId", options.idTokenClientId)
            .putExtra("requestEmail", options.email)
}

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    private const val SIGN_IN_CANCELLED = 12501

    /**
     * The activity is ignored here; Play services builds the client on it.
     */
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val task = Task<GoogleSignInAccount>()
        val id = data?.getStringExtra("id")
        if (id == null) {
            task.setException(ApiException(data?.getIntExtra("status", SIGN_IN_CANCELLED) ?: SIGN_IN_CANCELLED))
        } else {
            task.setResult(GoogleSignInAccount(id, data.getStringExtra("email"), data.getStringExtra("idToken")))
        }
        return task
    }
}
