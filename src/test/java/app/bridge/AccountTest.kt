package app.bridge

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import billing.PlayBillingHelper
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
    private fun ShadowActivity.answerScreen(resultCode: Int, data: Intent?): Intent {
        val screen = nextStartedActivityForResult.intent
        receiveResult(screen, resultCode, data)
        idle()
        return screen
    }

    @Test
    fun billing() {
        launch()
        assertEquals(JSONObject.NULL, script.call(802, "gems_100"))
        script.call(801, "gems_100,gems_500", 42)
        idle()
        assertEquals(listOf("updated"), script.last(42))
        script.call(801, "gems_900", 43)
        idle()
        assertTrue(script.answers(43).isEmpty())
        script.call(802, "gems_100")
        idle()
        assertEquals(1, script.answers(42).size)
        PlayBillingHelper.setPaying(true)
        try {
            script.call(802, "gems_500")
            idle()
        } finally {
            PlayBillingHelper.setPaying(false)
        }
        val (event, token) = script.last(42)
        assertEquals("purchased", event)
        assertTrue((token as String).isNotEmpty())
    }

    @Test
    fun facebookLoginLogoutAndShare() {
        val activity = shadowOf(launch())
        script.call(902)
        script.call(901, 11)
        activity.answerScreen(RESULT_OK, Intent().putExtra("access_token", "fb-token"))
        assertEquals(listOf(true, "fb-token"), script.last(11))

        script.call(901, 12)
        assertEquals(listOf(true, "fb-token"), script.last(12))
        assertNull(activity.nextStartedActivityForResult)

        script.call(902)
        script.call(901, 13)
        activity.answerScreen(RESULT_CANCELED, null)
        assertEquals(listOf(false), script.last(13))
        script.call(901, 14)
        activity.answerScreen(RESULT_OK, Intent().putExtra("error", "network down"))
        assertEquals(listOf(false, "network down"), script.last(14))

        script.call(903, "https://game.example/invite/42", 15)
        val share = activity.answerScreen(RESULT_OK, Intent())
        assertEquals(listOf("https://game.example/invite/42", null), listOf(share.getStringExtra("link"), share.`package`))
        assertEquals(listOf(true), script.last(15))
        script.call(903, "https://game.example/invite/42", 16)
        activity.answerScreen(RESULT_CANCELED, null)
        assertEquals(listOf(false), script.last(16))
    }

    @Test
    fun googleSignIn() {
        val activity = shadowOf(launch())
        script.call(1100, 21)
        val screen = activity.peekNextStartedActivityForResult()
        assertEquals(123432, screen.requestCode)
        assertEquals("your_oauth_client_id", screen.intent.getStringExtra("clientId"))
        activity.answerScreen(RESULT_OK, Intent().putExtra("id", "g-1").putExtra("idToken", "id-token"))
        assertEquals(listOf(324321, 21), script.received.takeLast(2).map { it.getInt("cb") })
        assertEquals(listOf("ok"), script.last(324321))
        assertEquals(listOf(true, "id-token"), script.last(21))

        script.call(1100, 22)
        activity.answerScreen(RESULT_CANCELED, Intent().putExtra("status", 7))
        assertEquals(listOf(false, "status 7"), script.last(22))
    }
}
