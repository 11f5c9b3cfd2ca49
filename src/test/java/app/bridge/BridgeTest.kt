/*
 * Checks the bridge end to end: after launch a handler answers, and an unknown ID or a failing
 * handler replies null instead of leaving the script waiting.
 */
package app.bridge

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    @Test
    fun launchJoinsTheBridge() {
        val script = Script()
        launch()
        assertEquals("app.bridge", script.call(4))
    }

    @Test
    fun unknownIdAndThrowingHandlerAnswerNull() {
        val script = Script()
        launch()
        assertEquals(JSONObject.NULL, script.call(12345))
        assertEquals(JSONObject.NULL, script.call(51, JSONObject().put("cb", 1).put("msg", "m")))
        assertEquals(JSONObject.NULL, script.call(7))
    }
}
