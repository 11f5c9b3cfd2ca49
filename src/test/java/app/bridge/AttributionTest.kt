/*
 * Checks that the attribution, messaging and advertising-ID handlers reach their SDKs. It covers
 * Adjust's lifecycle and event tracking through a static mock, AppsFlyer's key, user ID and
 * events, the Firebase deep link and token, and the ID fetched by GaidProvider. Every check is a
 * round trip through Script and the bridge.
 */
package app.bridge

import android.content.Intent
import android.net.Uri
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.messaging.FirebaseMessaging
import java.security.MessageDigest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    private val script = Script()

    /**
     * Hex-encodes each digest byte as two lowercase digits, in the same form as the hashed partner
     * parameters the test expects.
     */
    private fun sha256(s: String) =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun adjustStartsFollowsTheActivityAndTracksEvents() {
        // The static mock must be open before the activity is built, or Adjust.onCreate would not
        // be captured; use closes it afterwards.
        Mockito.mockStatic(Adjust::class.java).use { adjust ->
            val controller = Robolectric.buildActivity(AppActivity::class.java).setup()
            val config = ArgumentCaptor.forClass(AdjustConfig::class.java)
            adjust.verify { Adjust.onCreate(config.capture()) }
            assertEquals("your_adjust_app_token", config.value.appToken)
            controller.pause().resume()
            adjust.verify { Adjust.onPause() }
            // setup resumes the activity once and the explicit resume does so again, which gives
            // two onResume calls.
            adjust.verify({ Adjust.onResume() }, Mockito.times(2))

            val events = ArgumentCaptor.forClass(AdjustEvent::class.java)
            script.call(1000, "buy", JSONObject().put("Type", "your_adjust_revenue_event_2").put("Amount", "4.99")
                .put("Unit", "USD").put("Phone", "+15550100").put("Email", "a@example.com").put("IP", "203.0.113.7"))
            script.call(1000, "level", JSONObject().put("Type", "level_up").put("Amount", 3).put("Unit", "USD"))
            adjust.verify({ Adjust.trackEvent(events.capture()) }, Mockito.times(2))
            // The test expects revenue and currency only on the first event; level_up, which has a
            // numeric Amount, gets neither.
            val (paid, plain) = events.allValues
            assertEquals(listOf("your_adjust_revenue_event_2", 4.99, "USD"), listOf(paid.eventToken, paid.revenue, paid.currency))
            assertEquals(
                mapOf("ph" to sha256("+15550100"), "em" to sha256("a@example.com"), "client_ip_address" to "203.0.113.7"),
                paid.partnerParameters
            )
            assertEquals(listOf("level_up", null, null), listOf(plain.eventToken, plain.revenue, plain.currency))
            // An event without Phone and Email fields gets the hashes of the default strings.
            assertEquals(sha256("default_phone"), plain.partnerParameters["ph"])
            assertEquals(sha256("default_email"), plain.partnerParameters["em"])
        }
    }

    @Test
    fun appsFlyer() {
        launch()
        val appsFlyer = AppsFlyerLib.getInstance()
        assertEquals("your_appsflyer_dev_key", appsFlyer.devKey)
        assertEquals(true, appsFlyer.started)
        val uid = script.call(503)
        // Handler 503 must return the same ID on repeated calls.
        assertEquals(uid, script.call(503))
        script.call(502, "player-1")
        script.call(502, "player-2")
        // Only the first 502 call takes effect; the second user ID does not replace it.
        assertEquals("player-1", AppsFlyerProperties.getInstance().getString("AppUserId"))
        script.call(501, "level_up", JSONObject().put("level", 3).put("mode", "hard"))
        assertEquals("level_up" to mapOf("level" to 3, "mode" to "hard"), appsFlyer.events.last())
    }

    @Test
    fun firebaseDeepLinkAndToken() {
        launch()
        // With no deep link, the handler answers an empty string, not null.
        assertEquals("", script.call(701))
        val token = script.call(702)
        assertEquals(FirebaseMessaging.getInstance().token.result, token)
        val link = "https://game.page.link/?link=" + Uri.encode("https://game.example/invite/42")
        // Relaunching with a VIEW intent whose link parameter carries the encoded target makes 701
        // answer the decoded target, while the 702 token stays the same.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        assertEquals("https://game.example/invite/42", script.call(701))
        assertEquals(token, script.call(702))
    }

    @Test
    fun advertisingIdOnceFetched() {
        val activity = launch()
        val id = AdvertisingIdClient.getAdvertisingIdInfo(activity).id
        // The ID is fetched on an IO coroutine, so the test polls handler 1009 for up to five
        // seconds.
        val deadline = System.currentTimeMillis() + 5000
        while (script.call(1009) != id && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(id, script.call(1009))
        assertNotEquals(null, id)
    }
}
