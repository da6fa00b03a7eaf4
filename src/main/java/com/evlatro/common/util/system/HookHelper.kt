/*
 * Replaces the framework's cached IActivityManager with a reflection-built proxy on Android 7.0 to
 * 9. hookReportSizeConfigurations finds the framework singleton, gets the real service from it,
 * and puts a java.lang.reflect.Proxy into its mInstance field. ReportSizeHandler forwards every
 * call to the real service. Once a hook succeeds, the volatile flag makes later calls return
 * early, so the proxy is not wrapped again.
 */
package com.evlatro.common.util.system

import android.os.Build
import com.evlatro.common.util.DLog
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * 系统 Hook
 */
object HookHelper {
    private const val TAG = "HookHelper"

    @Volatile
    private var reportSizeHooked = false

    /**
     * Android 7.0 - 9 上 Activity 启动时 ActivityManager.reportSizeConfigurations 会因
     * "ActivityRecord not found" 抛出 IllegalArgumentException 使应用崩溃。这里给系统服务
     * IActivityManager 套一层代理，只吞掉 reportSizeConfigurations 抛出的 IllegalArgumentException，
     * 其他方法与异常原样转交。其他系统版本不处理；反射失败只记录日志。
     */
    @JvmStatic
    fun hookReportSizeConfigurations() {
        // The range is SDK N to P inclusive. The flag is set only after a successful swap, so a
        // failed attempt can be retried.
        if (reportSizeHooked || Build.VERSION.SDK_INT < Build.VERSION_CODES.N || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return
        }
        try {
            // 7.x 的单例在 ActivityManagerNative.gDefault，8.0 起在 ActivityManager.IActivityManagerSingleton
            val singletonField = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Class.forName("android.app.ActivityManager").getDeclaredField("IActivityManagerSingleton")
            } else {
                Class.forName("android.app.ActivityManagerNative").getDeclaredField("gDefault")
            }
            singletonField.isAccessible = true
            // A null singleton ends the attempt without setting the flag.
            val singleton = singletonField.get(null) ?: return
            val singletonClass = Class.forName("android.util.Singleton")
            val instanceField = singletonClass.getDeclaredField("mInstance")
            instanceField.isAccessible = true
            // 先通过 get() 让单例创建出真正的服务
            val origin = singletonClass.getDeclaredMethod("get").invoke(singleton) ?: return
            val iActivityManager = Class.forName("android.app.IActivityManager")
            val proxy = Proxy.newProxyInstance(
                iActivityManager.classLoader,
                arrayOf(iActivityManager),
                ReportSizeHandler(origin)
            )
            // From here on, code that reads the service through this singleton gets the proxy.
            instanceField.set(singleton, proxy)
            reportSizeHooked = true
            DLog.d(TAG, "hookReportSizeConfigurations >> hooked")
        } catch (e: Throwable) {
            DLog.w(TAG, "hookReportSizeConfigurations >> failed: $e")
        }
    }

    /**
     * Holds the real service that every proxied call is forwarded to.
     */
    private class ReportSizeHandler(private val origin: Any) : InvocationHandler {
        override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
            try {
                // Reflection passes null args for methods with no parameters, so that case is
                // invoked without spreading.
                return if (args == null) method.invoke(origin) else method.invoke(origin, *args)
            } catch (e: InvocationTargetException) {
                val cause = e.targetException
                if (method.name == "reportSizeConfigurations" && cause is IllegalArgumentException) {
                    DLog.w(TAG, "reportSizeConfigurations >> ignored: ${cause.message}")
                    // null stands in for the result of the void call, so the caller goes on as if
                    // the report succeeded.
                    return null
                }
                // The unwrapped cause is rethrown, so callers see the service's own exception and
                // not the reflection wrapper.
                throw cause
            }
        }
    }
}
