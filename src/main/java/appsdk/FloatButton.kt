/*
 * Works only through translationX/Y. A down records the raw finger position and the starting
 * translation. A move beyond the touch slop starts a drag that follows the finger, kept inside the
 * parent. Up snaps the button horizontally to the nearer parent edge, or clicks it if it was never
 * dragged. With moving off, touches get the image view's normal handling.
 */
package appsdk

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatImageView

/**
 * 悬浮按钮：可拖动时跟随手指移动，松手后贴到最近的左右边缘；未拖动的触摸仍是一次点击。
 */
class FloatButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Distance in pixels a finger must travel before a touch counts as a drag; compared squared
     * below.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var moveEnabled = true

    /**
     * Raw screen coordinates are used because the view itself moves while dragging, which would
     * shift view-relative touch positions.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private var downTranslationX = 0f
    private var downTranslationY = 0f
    private var dragging = false

    /**
     * 是否允许拖动；关闭时按钮回到布局位置，只响应点击
     */
    fun enableMove(enable: Boolean) {
        moveEnabled = enable
        if (!enable) {
            dragging = false
            translationX = 0f
            translationY = 0f
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!moveEnabled) {
            return super.onTouchEvent(event)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                downTranslationX = translationX
                downTranslationY = translationY
                dragging = false
                isPressed = true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                // Squared distance avoids a square root: with slop 8, dx=5 and dy=6 give 61, not
                // over 64, so it is still a click.
                if (!dragging && dx * dx + dy * dy > touchSlop * touchSlop) {
                    dragging = true
                    isPressed = false
                }
                if (dragging) {
                    moveTo(downTranslationX + dx, downTranslationY + dy)
                }
            }
            MotionEvent.ACTION_UP -> {
                isPressed = false
                if (dragging) {
                    stickToEdge()
                } else {
                    // Reached only when the finger stayed within the slop.
                    performClick()
                }
                dragging = false
            }
            // A cancelled touch never clicks, but a drag still snaps to an edge.
            MotionEvent.ACTION_CANCEL -> {
                isPressed = false
                if (dragging) {
                    stickToEdge()
                }
                dragging = false
            }
        }
        // Returning true keeps the rest of the gesture coming to this view after the down.
        return true
    }

    /**
     * 移动到给定的偏移，不超出父布局
     */
    private fun moveTo(tx: Float, ty: Float) {
        val parentView = parent as? View
        if (parentView == null) {
            translationX = tx
            translationY = ty
            return
        }
        // The allowed range runs from -left (parent's left edge) to parent width minus right. For
        // example, left=100, right=200 and width 1080 give -100..880. coerceAtLeast keeps the
        // maximum no lower than the minimum when the view is wider than its parent, which coerceIn
        // would otherwise reject.
        translationX = tx.coerceIn(-left.toFloat(), (parentView.width - right).toFloat().coerceAtLeast(-left.toFloat()))
        translationY = ty.coerceIn(-top.toFloat(), (parentView.height - bottom).toFloat().coerceAtLeast(-top.toFloat()))
    }

    /**
     * 贴到离按钮中心最近的左边或右边
     */
    private fun stickToEdge() {
        val parentView = parent as? View ?: return
        val centerX = left + translationX + width / 2f
        // Only X is animated over 200 ms; the dragged Y position stays as it is.
        val target = if (centerX < parentView.width / 2f) -left.toFloat() else (parentView.width - right).toFloat()
        animate().translationX(target).setDuration(200).start()
    }
}
