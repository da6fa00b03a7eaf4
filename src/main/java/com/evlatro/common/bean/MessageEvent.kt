package com.evlatro.common.bean

/**
 * EventBus 消息：message 为消息码（如 2000 = 登录完成）
 */
class MessageEvent(val message: Int) {
    override fun toString(): String = "MessageEvent(message=$message)"
}
