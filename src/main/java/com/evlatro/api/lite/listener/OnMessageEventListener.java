package com.evlatro.api.lite.listener;

import com.evlatro.api.lite.bean.LiteMessageEvent;

/**
 * Receives the lite engine's messages, on the main thread, from LiteController.
 */
public interface OnMessageEventListener {
    void onMessageEvent(LiteMessageEvent event);
}
