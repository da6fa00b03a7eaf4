package animation

import android.animation.Animator
import android.view.View

/**
 * 视图动画效果：为指定视图创建一组同时播放的动画
 */
interface AnimationEffect {
    /**
     * @return the animators to run together on [view]; they are not started here
     */
    fun createAnimators(view: View): Array<Animator>
}
