/*
 * Gives process, main-thread, clipboard and string helpers that all read the Application context
 * from CommonManager, so that context must be set before any call. The process name is looked up
 * through three sources in turn, and isMainProcess and ViewHelper build on that lookup. Both run
 * methods share one lazily created Handler on the main looper.
 */
package com.evlatro.common.util

import android.app.ActivityManager
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import androidx.annotation.StringRes
import com.evlatro.common.CommonManager
import com.evlatro.common.bean.ResultBean
import java.io.File

/**
 * 资源、进程与主线程相关的工具，读取 CommonManager.initApplication 设置的 Application
 */
object ResourceHelper {
    private const val TAG = "ResourceHelper"

    /**
     * Created on first use and bound to the main looper, so it posts to the main thread whichever
     * thread first touches it.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 当前进程是否为主进程（进程名等于包名）；取不到进程名时按主进程处理
     */
    @JvmStatic
    fun isMainProcess(): Boolean {
        val context = CommonManager.applicationContext
        // A failed lookup counts as the main process, so a secondary process whose name cannot be
        // read also gets true.
        val processName = getProcessName(context) ?: return true
        return processName == context.packageName
    }

    /**
     * 当前进程名，取不到时为 null
     */
    @JvmStatic
    fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9 this API answers first; an empty name falls through to the slower
            // sources below.
            Application.getProcessName()?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        val pid = Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // runningAppProcesses can be null or lack this pid, and then the /proc read is the last
        // resort.
        manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.let { return it.processName }
        return try {
            File("/proc/$pid/cmdline").readText().trim { it <= ' ' }.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 在主线程执行：已在主线程时立即执行，否则投递到主线程
     */
    @JvmStatic
    fun runOnUIThread(runnable: Runnable) {
        // On the main thread the runnable finishes before this method returns; elsewhere it runs
        // later, in queue order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /**
     * 延迟 delayMillis 毫秒后在主线程执行
     */
    @JvmStatic
    fun runOnUIThreadDelayed(runnable: Runnable, delayMillis: Long) {
        // Always queued, even when called on the main thread, so the runnable never runs inline.
        mainHandler.postDelayed(runnable, delayMillis)
    }

    /**
     * 复制文本到剪切板；成功时 data 为复制的文本，失败时 code 为 -1，msg 为原因
     */
    @JvmStatic
    fun setClipboardContent(content: String?): ResultBean {
        if (content == null) {
            return ResultBean(-1, "content is null")
        }
        return try {
            val clipboard = CommonManager.applicationContext
                .getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                ?: return ResultBean(-1, "no clipboard service")
            clipboard.setPrimaryClip(ClipData.newPlainText("text", content))
            // Code 0 means success, and the copied text is echoed back as data.
            ResultBean(0, "", content)
        } catch (e: Exception) {
            DLog.e(TAG, "setClipboardContent failed: ${e.message}")
            ResultBean(-1, e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * 当前语言的字符串
     */
    @JvmStatic
    fun getString(@StringRes id: Int): String = CommonManager.applicationContext.getString(id)

}
