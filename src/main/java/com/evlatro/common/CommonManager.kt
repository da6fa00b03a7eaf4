/*
 * Gives the common SDK a single configuration object whose methods forward to helpers such as
 * DLog, HookHelper, ViewHelper and ImageHelper, and return the same instance so calls can be
 * chained. initApplication stores the application context and package name in companion lateinit
 * fields that other classes, such as ActivityManager, read later. initCommonSDK keeps the supplied
 * interface and reads its flags to decide whether to wrap the crash handler, enable test toasts,
 * start downloads and listen to the network. When downloads are enabled, initCommonSDK reads
 * applicationContext, so initApplication must run before it or that read throws.
 */
package com.evlatro.common

import android.app.Application
import android.content.Context
import androidx.annotation.DrawableRes
import com.evlatro.common.download.DownloadManager
import com.evlatro.common.image.ImageHelper
import com.evlatro.common.network.NetworkManager
import com.evlatro.common.util.DLog
import com.evlatro.common.util.ScreenHelper
import com.evlatro.common.util.ViewHelper
import com.evlatro.common.util.log.LogLevel
import com.evlatro.common.util.system.HookHelper
import com.evlatro.common.view.toast.ToastManager

class CommonManager private constructor() {
    /**
     * 设置JSON格式化输出时输出的TAG值
     */
    fun addLogPrettyTag(tag: String): CommonManager {
        DLog.addLogPrettyTag(tag)
        return this
    }

    /**
     * 设置写入文件时忽略输出的TAG值
     */
    fun addLogWriteIgnoreTag(tag: String): CommonManager {
        DLog.addLogWriteIgnoreTag(tag)
        return this
    }

    /**
     * 开启hook reportSizeConfigurations
     */
    fun enableHookReportSizeConfigurations(): CommonManager {
        HookHelper.hookReportSizeConfigurations()
        return this
    }

    /**
     * 设置输出日志文件的级别
     */
    fun enableLogWriteLevel(level: LogLevel): CommonManager {
        DLog.enableWriteLevel(level)
        return this
    }

    /**
     * 设置WebView按进程使用数据目录
     */
    fun enableWebViewDataDirectoryForProcess(): CommonManager {
        ViewHelper.initWebViewDataDirectoryForProcess()
        return this
    }

    /**
     * 初始化Application和包名
     */
    fun initApplication(application: Application, packageName: String): CommonManager {
        applicationContext = application
        CommonManager.packageName = packageName
        return this
    }

    /**
     * 初始化Application、包名（取自application）与调试开关
     */
    fun initApplication(application: Application, debug: Boolean): CommonManager {
        // DEBUG is set before delegating, and the package name is taken from the application
        // itself rather than passed in.
        DEBUG = debug
        return initApplication(application, application.packageName)
    }

    /**
     * 初始化commonSdk
     */
    fun initCommonSDK(iInterface: ICommonInterface): CommonManager {
        mInterface = iInterface
        if (iInterface.enableDefaultUncaughtException()) {
            // 转交给当前的默认异常处理器
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            // The new handler logs first and then calls whatever handler was installed before it;
            // if there was none, handling stops after the log line.
            Thread.setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler { t, e ->
                DLog.e(TAG, "uncaught exception in ${t.name}: ${e.stackTraceToString()}")
                previous?.uncaughtException(t, e)
            })
        }
        ToastManager.ENABLE_TEST = iInterface.enableTestToast()
        ScreenHelper.initModelScreenInfo()
        if (iInterface.enableDownload()) {
            // Reads the lateinit applicationContext, which throws here unless initApplication has
            // already run.
            DownloadManager.getInstance().initDown(
                applicationContext
            )
            DLog.d(
                TAG,
                "initCommonSDK  >> DownloadManager finished !"
            )
        }
        if (iInterface.enableNetwork()) {
            NetworkManager.getInstance().initNetworkListener()
            DLog.d(
                TAG,
                "initCommonSDK  >> NetworkManager finished !"
            )
        }
        return this
    }

    /**
     * 初始化本地头像
     */
    fun initImageAvatar(
        @DrawableRes defAvatar: Int,
        @DrawableRes defAvatarGray: Int? = null
    ): CommonManager {
        ImageHelper.initDefAvatar(defAvatar)
        // With no gray drawable supplied, ImageHelper's gray avatar is left as it was.
        if (defAvatarGray != null) {
            ImageHelper.initDefAvatarGray(defAvatarGray)
        }
        return this
    }

    /**
     * 设置是否输出logcat，是否写入日志文件
     */
    fun initLogcat(enableLogcat: Boolean, enableLogFile: Boolean): CommonManager {
        DLog.initLog(enableLogcat, enableLogFile)
        return this
    }

    /**
     * The holder creates the single instance, and the companion's instance field reads it when the
     * companion is initialised.
     */
    private object CommonInstanceHolder {
        val instance = CommonManager()
    }

    companion object {
        const val TAG: String = "CommonManager"
        val instance: CommonManager = CommonInstanceHolder.instance
        /**
         * The JVM name differs because the instance property already produces a getInstance
         * getter, and a second method with that signature would clash.
         */
        @JvmName("sharedInstance") fun getInstance(): CommonManager = instance

        /**
         * Reading any of these lateinit fields before its setter runs throws: mInterface is set by
         * initCommonSDK, and the other two by initApplication.
         */
        internal lateinit var mInterface: ICommonInterface
        internal lateinit var applicationContext: Context
        internal lateinit var packageName: String

        /**
         * Gates the verbose activity-list logging in ActivityManager; false unless initApplication
         * is given debug = true.
         */
        internal var DEBUG: Boolean = false
    }
}
