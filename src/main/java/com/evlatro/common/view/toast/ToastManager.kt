/*
 * Single entry point for the app's toasts. Each show method builds a TextToast, IconToast or
 * platform toast, passes it through hookToast, then shows it, and it prints any exception instead
 * of throwing. On API 24 and 25, hookToast uses reflection to replace the handler inside the
 * toast's TN object with ToastHandlerProxy, which swallows exceptions raised while a message is
 * dispatched. The reflective Field handles are resolved once and cached behind the hooked flag.
 * They are shared by every call on the one instance that InstanceHolder creates.
 */
package com.evlatro.common.view.toast

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.widget.Toast
import com.evlatro.common.CommonManager
import com.evlatro.common.util.DLog
import java.lang.reflect.Field
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Toast 管理器
 */
class ToastManager private constructor() {
    private val tnFieldName = "mTN"
    private val handlerFieldName = "mHandler"
    /**
     * Cached on the first hook on API 24 or 25 and reused after that; they stay null on every
     * other API level.
     */
    private var toastTnField: Field? = null
    private var handlerField: Field? = null
    /**
     * Set only after both fields resolve; if a lookup throws, it stays false and the next call
     * tries the lookup again.
     */
    private var hooked = false

    /**
     * 替换 Toast 内部 TN 的 Handler，吞掉分发消息时抛出的异常
     *
     * @param toast 原始 Toast
     */
    fun hookToast(toast: Toast?) {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt != Build.VERSION_CODES.N_MR1 && sdkInt != Build.VERSION_CODES.N) { // 仅处理 25 和 24 的异常
            return
        }
        try {
            if (!hooked) {
                toastTnField = Toast::class.java.getDeclaredField(tnFieldName)
                toastTnField?.isAccessible = true
                val tnClass = toastTnField?.type
                handlerField = tnClass?.getDeclaredField(handlerFieldName)
                handlerField?.isAccessible = true
                hooked = true
            }
            // Each toast owns its own TN object, so the handler has to be replaced for every toast
            // even when the fields are cached; if the cast fails, the exception is logged and the
            // toast keeps its original handler.
            val tn = toastTnField?.get(toast)
            val originHandler = handlerField?.get(tn) as Handler
            handlerField!!.set(tn, ToastHandlerProxy(originHandler))
        } catch (e: Exception) {
            DLog.w(TAG, "hookToast exception: " + e.stackTraceToString())
        }
    }

    fun createToast(msg: String): Toast {
        // Unlike the show methods, this returns the hooked toast without showing it and without
        // catching exceptions.
        val toast = TextToast.makeText(CommonManager.applicationContext, msg, Toast.LENGTH_SHORT)
        hookToast(toast)
        return toast
    }

    fun showLongToast(msg: String?) {
        try {
            val toast = TextToast.makeText(CommonManager.applicationContext, msg, Toast.LENGTH_LONG)
            hookToast(toast)
            toast.duration = Toast.LENGTH_LONG
            toast.setText(msg)
            toast.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showOkToast(msg: String?) {
        try {
            val toast = IconToast.makeTextOk(CommonManager.applicationContext, msg, Toast.LENGTH_SHORT)
            hookToast(toast)
            toast.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showSystemToast(msg: String?) {
        try {
            // Uses the platform toast layout instead of TextToast, but it still goes through the
            // same handler hook.
            val systemToast = Toast.makeText(CommonManager.applicationContext, msg, Toast.LENGTH_SHORT)
            hookToast(systemToast)
            systemToast.duration = Toast.LENGTH_SHORT
            systemToast.setText(msg)
            systemToast.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun cancelToast() {
    }

    /**
     * ENABLE_TEST 打开时，在主线程显示测试 Toast
     */
    fun showTestLog(msg: String) {
        // ENABLE_TEST defaults to false, so this does nothing unless a caller sets the flag first.
        if (ENABLE_TEST) {
            // Launching on Dispatchers.Main lets callers use any thread, because the toast is
            // built and shown on the main thread; no try/catch guards this block.
            GlobalScope.launch(Dispatchers.Main) {
                val toast = TextToast.makeText(CommonManager.applicationContext, msg, Toast.LENGTH_SHORT)
                hookToast(toast)
                toast.duration = Toast.LENGTH_SHORT
                toast.setText(msg)
                toast.show()
            }
        }
    }

    fun showToast(msg: String?, context: Context? = null) {
        try {
            // A supplied context is used for the Toast itself, and null falls back to the
            // application context; TextToast still inflates its layout from the application
            // context.
            val toast = TextToast.makeText(context?: CommonManager.applicationContext, msg, Toast.LENGTH_SHORT)
            hookToast(toast)
            toast.duration = Toast.LENGTH_SHORT
            toast.setText(msg)
            toast.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val TAG = "ToastManager"

        var ENABLE_TEST = false

        @JvmField
        val instance: ToastManager = InstanceHolder.get()

        @JvmStatic
        fun getInstance(): ToastManager = instance
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, and
     * dispatchMessage catches any Exception so that a failing toast message is dropped instead of
     * crashing.
     */
    class ToastHandlerProxy(private val delegate: Handler?) : Handler() {
        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Exception) {
            }
        }

        /**
         * Forwards each message to the original TN handler, so the toast's normal show and hide
         * behavior is kept.
         */
        override fun handleMessage(msg: Message) {
            delegate?.handleMessage(msg)
        }
    }

    /**
     * 保证线程安全和 Java 调用的单例模式，即 static final，饿汉式
     */
    private object InstanceHolder {
        /**
         * Created eagerly when InstanceHolder is first loaded, and that object is referenced from
         * the companion's instance initializer.
         */
        private val instance = ToastManager()
        fun get() = instance
    }
}
