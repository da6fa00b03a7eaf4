/*
 * Holds at most one float button at a time: attaching a different button first releases the old
 * one, then shows the new one and lets it be dragged. Release cancels the button's running
 * animation, turns dragging off (which puts it back at its layout position) and drops the
 * reference.
 */
package appsdk

import android.app.Activity
import android.view.View
import com.evlatro.common.util.DLog

/**
 * SDK 管理：接管主界面的悬浮按钮，保存 SDK 给出的地图 id。
 */
class AppSdkManager private constructor() {

    private var floatButton: FloatButton? = null

    /**
     * SDK 给出的地图 id；没有时为 null，由调用方决定默认值
     */
    private var mapId: Long? = null

    /**
     * 接管悬浮按钮：显示出来并允许拖动。已接管的旧按钮先被释放。
     */
    fun attachFloatButton(activity: Activity, button: FloatButton) {
        // Identity check: attaching the same button again skips release, so it keeps its dragged
        // position instead of snapping back.
        if (floatButton !== button) {
            release()
        }
        DLog.d(TAG, "attachFloatButton # ${activity.javaClass.simpleName}")
        floatButton = button
        button.visibility = View.VISIBLE
        button.enableMove(true)
    }

    fun getMapId(): Long? = mapId

    /**
     * 放开悬浮按钮：回到布局位置，不再拖动，也不再持有它
     */
    fun release() {
        floatButton?.let {
            DLog.d(TAG, "release # float button")
            // Cancelled first so a running edge animation cannot move the button again after
            // enableMove(false) resets its translation.
            it.animate().cancel()
            it.enableMove(false)
        }
        floatButton = null
    }

    companion object {
        private const val TAG = "AppSdkManager"

        /**
         * Created on the first getInstance call.
         */
        private val holder: AppSdkManager by lazy { AppSdkManager() }

        @JvmStatic
        fun getInstance(): AppSdkManager = holder
    }
}
