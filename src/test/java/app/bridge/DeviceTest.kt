/*
 * Exercises the device handlers through the bridge: device facts, clipboard, orientation, message
 * boxes, sharing, the floating button and the web view settings. Values are set through
 * Robolectric shadows before the calls. Results are read from the replies, from the activity or
 * from its view tree.
 */
package app.bridge

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.cocos.lib.CocosWebViewHelper
import java.io.File
import java.time.Duration
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    private val script = Script()

    @Test
    fun deviceFacts() {
        ShadowBuild.setModel("Pixel 9")
        ShadowBuild.setBrand("google")
        ShadowBuild.setVersionRelease("15")
        // Locale.KOREA makes handler 5 answer the three-letter ISO language code kor.
        Locale.setDefault(Locale.KOREA)
        val activity = launch()
        shadowOf(activity.packageManager).getInternalMutablePackageInfo("app.bridge").firstInstallTime = 1234L
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        // Handlers 0 to 5 and 50 are called in order, and their answers are compared by position
        // with the values set above.
        val answers = listOf(0, 1, 2, 3, 4, 5, 50).map { script.call(it) }
        assertEquals(listOf("Pixel 9", "google", "15", "1234", "app.bridge", "kor", "a1b2c3"), answers)
    }

    @Test
    fun clipboardReadsBackWhatWasSet() {
        launch()
        // An empty clipboard reads back as an empty string.
        assertEquals("", script.call(6))
        script.call(7, "copied text")
        assertEquals("copied text", script.call(6))
    }

    @Test
    fun orientation() {
        val activity = launch()
        script.call(8, "landscape")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        script.call(8, "sideways")
        // An unknown value leaves the earlier orientation unchanged.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        script.call(8, "portrait")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        script.call(8, "all")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
    }

    @Test
    fun messageBoxSendsTheTappedButton() {
        launch()
        val box = JSONObject().put("cb", 77).put("title", "Quit?").put("msg", "Progress is saved.")
            .put("ok", "Yes").put("cancel", "No")
        for ((button, label, answer) in listOf(
            Triple(AlertDialog.BUTTON_NEUTRAL, "Yes", "ok"), Triple(AlertDialog.BUTTON_POSITIVE, "No", "cancel")
        )) {
            script.call(51, box)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Quit?", shadowOf(dialog).title)
            assertEquals("Progress is saved.", shadowOf(dialog).message)
            assertEquals(label, dialog.getButton(button).text)
            dialog.getButton(button).performClick()
            // Flushes the main looper before the reply is read.
            idle()
            assertEquals(answer, script.answers(77).last().get(0))
        }
    }

    @Test
    fun shareTextAndImage() {
        val activity = launch()
        script.call(60, "Join me!")
        val text = sent(shadowOf(activity).nextStartedActivity)
        assertEquals("text/plain", text.type)
        assertEquals("Join me!", text.getStringExtra(Intent.EXTRA_TEXT))

        // The image is shared through a content URI, and reading that URI gives back the bytes
        // written here.
        val image = File(activity.filesDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        script.call(61, image.path)
        val uri = sent(shadowOf(activity).nextStartedActivity).getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals(listOf<Byte>(1, 2, 3), activity.contentResolver.openInputStream(uri)!!.readBytes().toList())
    }

    /**
     * Unwraps the chooser intent and checks that the wrapped intent is a send action.
     */
    private fun sent(chooser: Intent): Intent {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.also {
            assertEquals(Intent.ACTION_SEND, it.action)
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-xhdpi")
    fun floatingButton() {
        val activity = launch()
        val file = File(activity.filesDir, "button.png")
        activity.assets.open("float_button.png").use { input -> file.outputStream().use { input.copyTo(it) } }
        val spec = JSONObject().put("fileName", file.path).put("x", 0).put("y", 40).put("w", 30).put("h", 20)
            .put("click", 555)
        script.call(9, spec)
        val first = buttons(activity).single()
        // Width and height are scaled by density, but x and y are used as given pixels.
        assertEquals(listOf(60, 40, 0f, 40f), listOf(first.layoutParams.width, first.layoutParams.height, first.x, first.y))

        // A bare file name is read from assets. Calling 9 again replaces the button, so only one
        // remains.
        script.call(9, spec.put("fileName", "float_button.png").put("x", 100))
        idle()
        val button = buttons(activity).single()
        val parent = button.parent as View
        touch(button, MotionEvent.ACTION_DOWN, 110f, 50f)
        // Moving the pointer from (110, 50) to (130, 60) shifts the button by the same delta, from
        // x 100 to 120 and from y 40 to 50.
        touch(button, MotionEvent.ACTION_MOVE, 130f, 60f)
        assertEquals(listOf(120f, 50f), listOf(button.x, button.y))
        // y is clamped between 0 and the parent's height minus the button's height.
        touch(button, MotionEvent.ACTION_MOVE, 130f, 5000f)
        assertEquals((parent.height - button.height).toFloat(), button.y)
        touch(button, MotionEvent.ACTION_MOVE, 130f, -9000f)
        assertEquals(0f, button.y)
        touch(button, MotionEvent.ACTION_UP, 130f, 0f)
        // Once the looper advances a second after release, the button has snapped to the nearer
        // side edge, x 0 here, and a dragged release sends no click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0f, button.x)
        assertTrue(script.answers(555).isEmpty())

        touch(button, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(button, MotionEvent.ACTION_MOVE, 400f, 10f)
        touch(button, MotionEvent.ACTION_UP, 400f, 10f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals((parent.width - button.width).toFloat(), button.x)

        // A down and an up at the same spot count as a click and send one event to 555.
        touch(button, MotionEvent.ACTION_DOWN, 600f, 10f)
        touch(button, MotionEvent.ACTION_UP, 600f, 10f)
        assertEquals(1, script.answers(555).size)
        touch(button, MotionEvent.ACTION_DOWN, 600f, 10f)
        // A drag far to the left ends at x 0 and sends no click.
        touch(button, MotionEvent.ACTION_MOVE, -5000f, 10f)
        touch(button, MotionEvent.ACTION_MOVE, -5000f, 10f)
        touch(button, MotionEvent.ACTION_UP, -5000f, 10f)
        assertEquals(listOf(0f, 1), listOf(button.x, script.answers(555).size))

        // A missing image file removes the button instead of keeping the old one.
        script.call(9, spec.put("fileName", "/no/such/file.png"))
        assertTrue(buttons(activity).isEmpty())
        script.call(9, spec.put("fileName", "float_button.png"))
        // Handler 10 removes the button.
        script.call(10)
        assertTrue(buttons(activity).isEmpty())
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    private fun buttons(activity: AppActivity): List<DraggableImageView> {
        fun find(view: View): List<DraggableImageView> = when (view) {
            is DraggableImageView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
            else -> emptyList()
        }
        return find(activity.window.decorView)
    }

    @Test
    fun webViewSettingsAndActivate() {
        launch()
        // Calls a top-level Kotlin function by reflection through its file class, such as
        // WebViewConfiguratorKt.
        fun scriptCalls(file: String, method: String, vararg args: Any) = Class.forName("app.bridge.$file")
            .methods.single { it.name == method }.invoke(null, *args)
        // This call comes before createWebView, when the helper may hold no web view, so it must
        // return without error.
        scriptCalls("WebViewConfiguratorKt", "applyWebViewSettings", true)
        val settings = CocosWebViewHelper.createWebView().settings
        for (on in listOf(true, false)) {
            scriptCalls("WebViewConfiguratorKt", "applyWebViewSettings", on)
            // Lets the posted UI-thread update run before the settings are read.
            idle()
            assertEquals(List(4) { on } + true, with(settings) {
                listOf(supportZoom(), builtInZoomControls, useWideViewPort, loadWithOverviewMode, javaScriptEnabled)
            })
        }
        // activate is expected to set the private active flag, which is read here by reflection.
        scriptCalls("DeviceBridgeKt", "activate")
        assertEquals(true, Class.forName("app.bridge.DeviceBridgeKt").getDeclaredField("active")
            .apply { isAccessible = true }.get(null))
    }
}
