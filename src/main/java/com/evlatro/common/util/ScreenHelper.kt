/*
 * Caches the screen size and density that initModelScreenInfo reads once from the Application,
 * converts dp to px, reads the status bar height and hides an activity's system bars. Until
 * initModelScreenInfo runs, the cached fields stay 0 and dp2px falls back to the system density.
 */
package com.evlatro.common.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.util.DisplayMetrics
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.evlatro.common.CommonManager

/**
 * 屏幕尺寸与系统栏相关的工具
 */
object ScreenHelper {
    private const val TAG = "ScreenHelper"

    /** 屏幕宽高（像素）与密度，由 initModelScreenInfo 从 Application 读取 */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    /**
     * 0 means not yet read; dp2px checks for it.
     */
    private var density: Float = 0f

    /**
     * 读取本机的屏幕信息
     */
    @JvmStatic
    fun initModelScreenInfo() {
        val metrics: DisplayMetrics = CommonManager.applicationContext.resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        density = metrics.density
        DLog.d(TAG, "initModelScreenInfo >> ${screenWidth}x$screenHeight, density = $density")
    }

    /**
     * dp 转 px（四舍五入）
     */
    @JvmStatic
    fun dp2px(dp: Int): Int {
        // Before initModelScreenInfo runs, the system resources' density is used instead.
        val scale = if (density > 0f) density else Resources.getSystem().displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * 状态栏高度（像素），系统没有该尺寸时为 0
     */
    @SuppressLint("DiscouragedApi", "InternalInsetsIds")
    @JvmStatic
    fun getStatusBarHeight(): Int {
        val resources = Resources.getSystem()
        // Looks the framework dimen up by name; the id is 0 when the system has no such resource.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * 隐藏状态栏和导航栏（沉浸式），从边缘滑动时临时显示
     */
    @JvmStatic
    fun hideSystemBar(activity: Activity) {
        val window = activity.window ?: return
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // Swiped bars show only for a while and then hide again, without leaving immersive mode.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }
}
