/*
 * On the tip dialog's confirm, logs the failure message and asks for a new login through the event
 * bus.
 */
package com.evlatro.syvatra

import com.evlatro.common.bean.MessageEvent
import com.evlatro.common.util.DLog
import dialog.TipDialog
import org.greenrobot.eventbus.EventBus

/**
 * 进地图失败提示框的监听：确认后请求重新登录（MessageEvent 2001，由 MainActivity 处理）。
 *
 * @param msg 失败信息
 */
class LoginDialogListener(private val msg: String) : TipDialog.OnDialogListener {

    override fun onConfirm(dialog: TipDialog) {
        // Only this log line carries msg. The posted event holds just its code, so a receiver
        // cannot read the failure text.
        DLog.w(TAG, "[LoginDialogListener] >> onConfirm # enter failed: $msg, retry login")
        EventBus.getDefault().post(MessageEvent(2001))
    }

    companion object {
        private const val TAG = "LoginDialogListener"
    }
}
