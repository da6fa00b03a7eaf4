/*
 * Gives each non-main process its own WebView data directory suffix, taken from the process name
 * that ResourceHelper resolves.
 */
package com.evlatro.common.util

import android.os.Build
import android.webkit.WebView
import com.evlatro.common.CommonManager

/**
 * View 相关的工具
 */
object ViewHelper {
    private const val TAG = "ViewHelper"

    /**
     * Android 9 起同一数据目录的 WebView 不能被多个进程使用：非主进程用进程名作数据目录的后缀。
     * 需在本进程第一次使用 WebView 之前调用。
     */
    @JvmStatic
    fun initWebViewDataDirectoryForProcess() {
        // WebView.setDataDirectorySuffix only exists from Android 9.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        val context = CommonManager.applicationContext
        // If the process name cannot be read, no suffix is set.
        val processName = ResourceHelper.getProcessName(context) ?: return
        if (processName != context.packageName) {
            try {
                // Colons are swapped for underscores, e.g. "com.app:web" gives the suffix
                // "com.app_web".
                WebView.setDataDirectorySuffix(processName.replace(':', '_'))
                DLog.d(TAG, "initWebViewDataDirectoryForProcess >> suffix for $processName")
            } catch (e: IllegalStateException) {
                // WebView 已在本进程初始化过，后缀不能再改
                DLog.w(TAG, "initWebViewDataDirectoryForProcess >> ${e.message}")
            }
        }
    }
}
