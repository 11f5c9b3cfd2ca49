/*
 * Image view the user can drag inside its parent and that slides to the nearer side edge on
 * release. A press records the start point and the parent size. Each move shifts the view by the
 * finger's delta, clamped to the parent. On release the view snaps to an edge, or, if it rests at
 * an edge and was not dragged, it sends the overlay's click action to the script.
 */
package app.bridge

import android.animation.ObjectAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * 可拖拽并自动贴边的图片 View
 */
class DraggableImageView(context: Context) : ImageView(context) {

    private var parentGroup: ViewGroup? = null
    private var parentHeight = 0
    private var parentWidth = 0
    private var downX = 0
    private var downY = 0
    private var dragging = false

    /**
     * True only when no drag happened since the last press and x sits exactly at 0 or at
     * parentWidth - width, the two spots where snapTo ends.
     */
    private fun isAtEdge(): Boolean {
        if (dragging) return false
        val left = x == 0.0f
        val right = x == (parentWidth - width).toFloat()
        return left || right
    }

    private fun snapTo(rawX: Int) {
        // rawX is the release point on screen: with a 1080-pixel-wide parent, releasing at 600
        // slides right to x = 1080 - width, and releasing at 500 slides left to 0.
        if (rawX >= parentWidth / 2) {
            // 贴右
            animate()
                .setInterpolator(DecelerateInterpolator())
                .setDuration(500)
                .xBy(parentWidth - width - x)
                .start()
        } else {
            // 贴左
            ObjectAnimator.ofFloat(this, "x", x, 0f).apply {
                interpolator = DecelerateInterpolator()
                duration = 500
                start()
            }
        }
    }

    private fun onTouchDown(ev: MotionEvent) {
        val rawX = ev.rawX.toInt()
        val rawY = ev.rawY.toInt()
        isPressed = true
        dragging = false
        parent.requestDisallowInterceptTouchEvent(true)

        downX = rawX
        downY = rawY

        if (parent != null) {
            parentGroup = parent as ViewGroup
            parentHeight = parentGroup!!.height
            parentWidth = parentGroup!!.width
        }
    }

    private fun onTouchMove(ev: MotionEvent) {
        val rawX = ev.rawX.toInt()
        val rawY = ev.rawY.toInt()

        val dx = rawX - downX
        val dy = rawY - downY

        // dx and dy are whole pixels, so any move of at least one pixel passes this test.
        if (!(abs(dx) > 0.2 || abs(dy) > 0.2)) {
            return
        }
        dragging = true

        val moveDistance = sqrt((dx * dx + dy * dy).toDouble()).toInt()
        if (moveDistance == 0) return

        // dragging stays true until the next press, so the release after a drag is no click.

        var left = (x + dx).toInt()
        var top = (y + dy).toInt()

        // Clamps to the parent: with width 200 in a 1080 parent, x 900 plus dx 50 gives 950, which
        // is limited to 880.
        if (left < 0) left = 0
        else if (left > parentWidth - width) left = parentWidth - width
        if (top < 0) top = 0
        else if (top + height > parentHeight) top = parentHeight - height

        x = left.toFloat()
        y = top.toFloat()
        // The start point moves with the view, so each move applies only the delta since the
        // previous event.
        downX = rawX
        downY = rawY
    }

    private fun onTouchUp(ev: MotionEvent) {
        val rawX = ev.rawX.toInt()
        if (isAtEdge()) {
            sendToScript(ImageOverlay.getClickAction())
        } else {
            isPressed = false
            snapTo(rawX)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> onTouchDown(event)
            MotionEvent.ACTION_MOVE -> onTouchMove(event)
            MotionEvent.ACTION_UP -> onTouchUp(event)
        }
        if (!isAtEdge()) {
            return true
        }
        return super.onTouchEvent(event)
    }

}
