/*
 * Test helpers that play the script's side of the bridge and start the app. Script replaces the
 * wrapper's scriptSide hook to record every "C" event. call sends one message with a fresh
 * callback ID, idles the main looper and expects exactly one reply.
 */
package app.bridge

import android.Manifest
import android.content.Intent
import android.os.Looper
import com.cocos.lib.JsbBridgeWrapper
import com.facebook.internal.FacebookInitProvider
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the game script's part through the Cocos stand-in: sends "C" calls, keeps the answers. */
class Script(private val print: Boolean = false) {
    val received = ArrayList<JSONObject>()
    /**
     * Starts well above the small callback IDs the tests pass by hand, so answers(cb) does not mix
     * them.
     */
    private var nextCb = 100000

    init {
        // Each new Script replaces the hook, so only the latest instance records events.
        JsbBridgeWrapper.getInstance().scriptSide = { name, arg ->
            if (print) println("$name $arg")
            if (name == "C") received.add(JSONObject(arg))
        }
    }

    fun send(line: String) = JsbBridgeWrapper.getInstance().dispatchEventToNative("C", line)

    /** Sends handler [id] the [data] and returns the first value of its answer. */
    fun call(id: Int, vararg data: Any?): Any? {
        val cb = nextCb++
        send(JSONObject().put("id", id).put("cb", cb).put("data", JSONArray(data.toList())).toString())
        idle()
        // single() fails the test unless exactly one reply arrived; a null result comes back as
        // JSONObject.NULL.
        return answers(cb).single().opt(0)
    }

    /** The data of every "C" event sent to callback [cb]. */
    fun answers(cb: Int): List<JSONArray> =
        received.filter { it.getInt("cb") == cb }.map { it.getJSONArray("data") }

    /** The values of the last "C" event sent to callback [cb]. */
    fun last(cb: Int): List<Any?> = answers(cb).last().let { data -> List(data.length()) { data.opt(it) } }
}

/**
 * Starts the app as Android does, first granting the manifest's permission and starting its
 * provider (Robolectric does neither), then AppActivity.
 */
fun launch(intent: Intent? = null): AppActivity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
    Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    return Robolectric.buildActivity(AppActivity::class.java, intent).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
