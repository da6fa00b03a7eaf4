/*
 * A frame layout centres one looping Lottie animation and shows or hides itself around it. The
 * animation resource is set once, lazily, on the first preload or showLoading; hideLoading stops
 * playback and removes the view from layout with GONE.
 */
package com.evlatro.common.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.evlatro.common.R

/**
 * 加载中视图：居中的循环 Lottie 动画
 *
 * Used as the loading state of BaseFragment (base_lay) and by SquareLoadingDialog.
 */
class BaseLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val lottieView = LottieAnimationView(context).also {
        it.repeatCount = LottieDrawable.INFINITE
        // Converts 40dp to pixels: on a 3.0-density screen the animation is 120 by 120.
        val size = (40 * resources.displayMetrics.density).toInt()
        addView(it, LayoutParams(size, size, Gravity.CENTER))
    }

    /**
     * 动画资源是否已设置
     */
    private var prepared = false

    /**
     * 隐藏视图并提前加载动画，首次 showLoading 时无需再等待解析
     */
    fun preload() {
        hideLoading()
        prepare()
    }

    fun showLoading() {
        prepare()
        visibility = VISIBLE
        lottieView.playAnimation()
    }

    fun hideLoading() {
        lottieView.cancelAnimation()
        visibility = GONE
    }

    private fun prepare() {
        if (!prepared) {
            // The flag is set first, so a repeat call never sets the resource again.
            prepared = true
            lottieView.setAnimation(R.raw.common_loading)
        }
    }
}
