/*
 * Drives the billing, Facebook and Google sign-in handlers through the script bridge under
 * Robolectric, and answers each launched screen with a result intent as Android would. Each test
 * launches AppActivity, calls handler IDs through Script and checks the replies collected for each
 * callback ID. idle() flushes the main looper, so UI-thread dispatch and posted callbacks run
 * before the assertions.
 */
package app.bridge

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import billing.PlayBillingHelper
import com.facebook.AccessToken
import com.facebook.FacebookOperationCanceledException
import com.facebook.internal.NativeProtocol
import com.facebook.login.LoginClient
import com.facebook.login.LoginClient.Result
import com.facebook.login.LoginFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val script = Script()

    /** Answers the screen that the activity opened last, as Android hands its result back. */
    private fun ShadowActivity.answerScreen(resultCode: Int, data: (Intent) -> Intent?): Intent {
        // nextStartedActivityForResult removes the screen from the shadow's queue, so each call
        // answers a different launch.
        val screen = nextStartedActivityForResult.intent
        // receiveResult passes the result to the activity's onActivityResult, which forwards it to
        // both the Facebook and the Google handlers.
        receiveResult(screen, resultCode, data(screen))
        idle()
        return screen
    }

    @Test
    fun billing() {
        launch()
        // Called before any 801 query, handler 802 answers null at once.
        assertEquals(JSONObject.NULL, script.call(802, "gems_100"))
        script.call(801, "gems_100,gems_500", 42)
        idle()
        // The callback given to 801 gets "updated" once the queried products load, and it also
        // gets the later purchase events.
        assertEquals(listOf("updated"), script.last(42))
        script.call(801, "gems_900", 43)
        idle()
        // A query for gems_900 sends nothing to callback 43.
        assertTrue(script.answers(43).isEmpty())
        script.call(802, "gems_100")
        idle()
        // Without setPaying(true), this purchase sends no further event to callback 42.
        assertEquals(1, script.answers(42).size)
        PlayBillingHelper.setPaying(true)
        try {
            script.call(802, "gems_500")
            idle()
        } finally {
            // Paying is reset in finally, so later tests start with it off even if the call
            // throws.
            PlayBillingHelper.setPaying(false)
        }
        val (event, token) = script.last(42)
        assertEquals("purchased", event)
        assertTrue((token as String).isNotEmpty())
    }

    /** The Facebook screen's answer to the login request that it was opened with. */
    private fun login(result: (LoginClient.Request) -> LoginClient.Result) = { screen: Intent ->
        val request = screen.getBundleExtra(LoginFragment.REQUEST_KEY)!!
            .getParcelable(LoginFragment.EXTRA_REQUEST, LoginClient.Request::class.java)!!
        Intent().putExtra(LoginFragment.RESULT_KEY, result(request))
    }

    @Test
    fun facebookLoginLogoutAndShare() {
        val activity = shadowOf(launch())
        // 902 logs out first, so 901 has to open the login screen instead of reusing a token.
        script.call(902)
        script.call(901, 11)
        activity.answerScreen(RESULT_OK, login {
            Result.createTokenResult(it, AccessToken("fb-token", "app", "user", it.permissions, null, null, null, null, null, null))
        })
        assertEquals(listOf(true, "fb-token"), script.last(11))

        script.call(901, 12)
        assertEquals(listOf(true, "fb-token"), script.last(12))
        // With a token already held, 901 answers from it without opening another screen.
        assertNull(activity.nextStartedActivityForResult)

        script.call(902)
        script.call(901, 13)
        activity.answerScreen(RESULT_CANCELED, login { Result.createCancelResult(it, "closed") })
        // A cancelled login answers just false, with no message.
        assertEquals(listOf(false), script.last(13))
        script.call(901, 17)
        activity.answerScreen(RESULT_CANCELED) { null } // the back key closes the screen without an answer
        assertEquals(listOf(false), script.last(17))
        script.call(901, 14)
        activity.answerScreen(RESULT_OK, login { Result.createErrorResult(it, "network down", null) })
        assertEquals(listOf(false, "network down"), script.last(14))

        script.call(903, "https://game.example/invite/42", 15)
        val share = activity.answerScreen(RESULT_OK) { NativeProtocol.createProtocolResultIntent(it, Bundle(), null) }
        // The share link travels in the protocol intent's params bundle, and the intent names no
        // package.
        val link = NativeProtocol.getMethodArgumentsFromIntent(share)!!.getBundle("params")!!.getString("link")
        assertEquals(listOf("https://game.example/invite/42", null), listOf(link, share.`package`))
        assertEquals(listOf(true), script.last(15))
        script.call(903, "https://game.example/invite/42", 16)
        activity.answerScreen(RESULT_CANCELED) {
            NativeProtocol.createProtocolResultIntent(it, null, FacebookOperationCanceledException())
        }
        assertEquals(listOf(false), script.last(16))
    }

    @Test
    fun googleSignIn() {
        val activity = shadowOf(launch())
        script.call(1100, 21)
        val screen = activity.peekNextStartedActivityForResult()
        assertEquals(123432, screen.requestCode)
        assertEquals("your_oauth_client_id", screen.intent.getStringExtra("clientId"))
        activity.answerScreen(RESULT_OK) { Intent().putExtra("id", "g-1").putExtra("idToken", "id-token") }
        assertEquals(listOf(324321, 21), script.received.takeLast(2).map { it.getInt("cb") })
        assertEquals(listOf("ok"), script.last(324321))
        assertEquals(listOf(true, "id-token"), script.last(21))

        script.call(1100, 22)
        // A cancelled result carrying status 7 reaches the callback as false plus the ApiException
        // message.
        activity.answerScreen(RESULT_CANCELED) { Intent().putExtra("status", 7) }
        assertEquals(listOf(false, "status 7"), script.last(22))
    }
}
