/*
 * Builds a refresh header in code: a 28dp looping animation beside a 13sp grey label, centred in a
 * header at least 60dp tall. The refresh layout drives it through callbacks. While the finger
 * drags, the animation frame tracks the pull fraction, and the label follows the refresh state.
 * The loop starts when refreshing begins and stops at finish, whose return value is the delay
 * before the header collapses.
 */
package com.evlatro.common.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.evlatro.common.R
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * 下拉刷新头部：Lottie 动画加状态文字
 *
 * While pulling, the animation follows the pull distance; while refreshing, it loops.
 */
class LoadPullRefreshView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SimpleComponent(context, attrs, defStyleAttr), RefreshHeader {

    private val lottieView = LottieAnimationView(context)
    private val titleView = TextView(context)

    init {
        val density = resources.displayMetrics.density
        lottieView.repeatCount = LottieDrawable.INFINITE
        lottieView.setAnimation(R.raw.common_loading)
        // 0xFF999999 is opaque grey; toInt keeps the bits, because the literal is a Long above the
        // Int range.
        titleView.setTextColor(0xFF999999.toInt())
        titleView.textSize = 13f
        titleView.setText(R.string.base_common_pull_down)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val size = (28 * density).toInt()
            addView(lottieView, LinearLayout.LayoutParams(size, size))
            addView(titleView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { marginStart = (8 * density).toInt() })
        }
        // These are RelativeLayout params because SimpleComponent is a RelativeLayout;
        // CENTER_IN_PARENT centres the row.
        addView(content, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply { addRule(CENTER_IN_PARENT) })
        minimumHeight = (60 * density).toInt()
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        // Skipped while the loop plays, so a drag during refresh does not fight the running
        // animation. An overpull is clamped, so a percent of 1.4 shows the last frame.
        if (isDragging && !lottieView.isAnimating) {
            lottieView.progress = percent.coerceIn(0f, 1f)
        }
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.None, RefreshState.PullDownToRefresh -> titleView.setText(R.string.base_common_pull_down)
            RefreshState.ReleaseToRefresh -> titleView.setText(R.string.base_common_release)
            // RefreshReleased comes before Refreshing, so the text changes as soon as the finger
            // lifts.
            RefreshState.RefreshReleased, RefreshState.Refreshing -> titleView.setText(R.string.base_common_refreshing)
            else -> {}
        }
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        lottieView.playAnimation()
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        lottieView.cancelAnimation()
        // 收起前停留的时间（毫秒）
        return 300
    }
}
