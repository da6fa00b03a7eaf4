/*
 * Fades a view in by animating its alpha from startAlpha to 1 over 300 ms at constant speed.
 */
package animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * 淡入动画效果
 */
class FadeAnimation(
    private val startAlpha: Float = 0f
) : AnimationEffect {

    companion object {}

    override fun createAnimators(view: View): Array<Animator> {
        return arrayOf(
            ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1f).apply {
                // With the default startAlpha of 0, the view goes from invisible to fully opaque.
                duration = 300
                interpolator = LinearInterpolator()
            }
        )
    }
}
