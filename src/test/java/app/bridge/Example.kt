/*
 * Replays a file of script calls against the launched app and prints the traffic. run first waits
 * up to five seconds for the advertising ID, then sends each non-blank line and idles the main
 * looper after it.
 */
package app.bridge

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The example: launches AppActivity, sends each line of the calls file (-Dcalls, one
 * {"id": …, "cb": …, "data": […]} a line) as the script's "C" event, and prints every event that
 * comes back. Left out of the plain test run; see the README.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // Without -Dcalls, it reads the bundled example file.
        val calls = File(System.getProperty("calls") ?: "src/test/resources/example-calls.jsonl")
        val script = Script(print = true)
        launch()
        val deadline = System.currentTimeMillis() + 5000
        while (getGaid() == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        calls.readLines().filter { it.isNotBlank() }.forEach {
            println("> $it")
            script.send(it)
            idle()
        }
    }
}
