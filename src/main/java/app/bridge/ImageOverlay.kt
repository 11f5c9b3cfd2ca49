/*
 * Shows at most one draggable image over the current activity and removes it on request. show
 * reads the file name, position, size and click action from JSON on the caller's thread, then
 * replaces any existing overlay on the UI thread. hide removes the overlay there too. The click
 * action is kept here for DraggableImageView to send when the image is tapped at an edge.
 */
package app.bridge

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.cocos.lib.GlobalObject
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream

object ImageOverlay {

    private var overlayView: DraggableImageView? = null
    private var clickAction: Int = 0

    fun getClickAction():Int{
        return clickAction
    }

    fun show(data: JSONObject) {
        // getString, getDouble and getInt throw JSONException if a key is missing, before any UI
        // work is posted.
        val fileName = data.getString("fileName")
        val x = data.getDouble("x").toFloat()
        val y = data.getDouble("y").toFloat()
        val w = data.getDouble("w").toFloat()
        val h = data.getDouble("h").toFloat()
        clickAction = data.getInt("click")

        val activity = GlobalObject.getActivity()
        activity.runOnUiThread {
            showOnUi(fileName, x, y, w, h)
        }
    }

    private fun showOnUi(fileName: String, x: Float, y: Float, w: Float, h: Float) {
        removeOverlay()
        addOverlay(fileName, x, y, w, h)
    }

    private fun addOverlay(fileName: String, x: Float, y: Float, w: Float, h: Float) {
        // If the image can't be loaded, nothing is added, and the previous overlay has already
        // been removed.
        val drawable = loadDrawable(fileName) ?: return

        val activity = GlobalObject.getActivity()
        val container = RelativeLayout(activity)
        val containerParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        val imageView = DraggableImageView(activity)
        val scale = activity.resources.displayMetrics.density

        // w and h are scaled by density, so w = 60 at density 3.0 gives 180 pixels, while x and y
        // below are used as pixels without scaling.
        val lp = RelativeLayout.LayoutParams(
            (w * scale).toInt(),
            (h * scale).toInt()
        )
        lp.topMargin = 0
        lp.leftMargin = 0

        imageView.isClickable = true
        imageView.setImageDrawable(drawable)

        container.addView(imageView, lp)
        activity.addContentView(container, containerParams)

        imageView.x = x
        imageView.y = y

        overlayView = imageView
    }

    private fun loadDrawable(fileName: String): Drawable? {
        // An existing file path is read directly and any other name is opened from assets; an open
        // failure yields null.
        val file = File(fileName)
        val inputStream = try {
            when {
                file.exists() -> FileInputStream(file)
                else -> GlobalObject.getActivity().assets.open(fileName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return inputStream?.use { Drawable.createFromStream(it, null) }
    }

    fun hide() {
        val activity = GlobalObject.getActivity()
        activity.runOnUiThread {
            hideOnUi()
        }
    }

    private fun hideOnUi() {
        removeOverlay()
    }

    private fun removeOverlay() {

        val targetView = overlayView
        if (targetView != null) {
            // Removes the image from its full-screen container, then removes the container itself
            // from the content view.
            overlayView = null
            val p = targetView.parent as ViewGroup
            p.removeView(targetView)
            (p.parent as ViewGroup).removeView(p)
        }
    }


}
