/*
 * Grows a view to full size by returning two animators, one for scaleX and one for scaleY, each
 * running from startScale to 1; their matching duration and interpolator keep the aspect ratio
 * when they are played together.
 */
package animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * 缩放动画效果（从小变大）
 */
class ScaleAnimation(
    private val startScale: Float = 0.5f
) : AnimationEffect {

    companion object {}

    /**
     * With the default startScale of 0.5, a 200-pixel-wide view starts drawn at 100 pixels and
     * ends at 200.
     */
    override fun createAnimators(view: View): Array<Animator> {
        return arrayOf(
            // X轴缩放动画
            ObjectAnimator.ofFloat(view, "scaleX", startScale, 1f).apply {
                duration = 300
                // Deceleration makes the growth fast at first and slow near full size.
                interpolator = DecelerateInterpolator()
            },
            // Y轴缩放动画
            ObjectAnimator.ofFloat(view, "scaleY", startScale, 1f).apply {
                duration = 300
                interpolator = DecelerateInterpolator()
            }
        )
    }
}
