package com.evlatro.api.lite.bean;

/**
 * One message from the lite engine to the activity: a code (2 ready, 3 progress, 4 pause, 5 close,
 * 6 enter failed, 7 exit, 8 shop, 9 copy, 10 language) and the data that goes with it.
 */
public class LiteMessageEvent {
    public final int message;
    public final Object data;

    public LiteMessageEvent(int message, Object data) {
        this.message = message;
        this.data = data;
    }

    @Override
    public String toString() {
        return "LiteMessageEvent{message=" + message + ", data=" + data + '}';
    }
}
