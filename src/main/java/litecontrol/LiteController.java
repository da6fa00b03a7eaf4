package litecontrol;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evlatro.api.AppPlayBaseActivity;
import com.evlatro.api.lite.bean.LiteMessageBean;
import com.evlatro.api.lite.bean.LiteMessageEvent;
import com.evlatro.api.lite.listener.OnMessageEventListener;
import com.zentelio.player.AppPlayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger;

/**
 * The bridge between the app and the lite engine. Requests go to the engine as LiteMessageBeans
 * (from "app" to "lite", numbered by seq); the engine's messages and answers come back through
 * onLiteMessage, on any thread, and reach the registered listener on the main thread as
 * LiteMessageEvents with the codes AppPlayBaseActivity handles.
 */
public class LiteController {
    private static final String TAG = "LiteController";

    public static final String FROM_APP = "app";
    public static final String TO_LITE = "lite";

    public static final String TYPE_ENTER = "enterLite";
    public static final String TYPE_LAUNCH = "launchGame";
    public static final String TYPE_USER_INFO = "userInfo";

    /**
     * Engine message types and the event codes they become.
     */
    private static final Map<String, Integer> CODES = new HashMap<>();

    static {
        CODES.put("ready", 2);
        CODES.put("progress", 3);
        CODES.put("pause", 4);
        CODES.put("close", 5);
        CODES.put("enterFailed", 6);
        CODES.put("exit", 7);
        CODES.put("shop", 8);
        CODES.put("copy", 9);
        CODES.put("language", 10);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger seq = new AtomicInteger();
    /**
     * Requests waiting for the engine's answer: seq to request type.
     */
    private final Map<Integer, String> pending = new ConcurrentHashMap<>();
    private volatile WeakReference<Activity> activity = new WeakReference<>(null);
    private volatile OnMessageEventListener listener;

    private LiteController() {
    }

    public static LiteController getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * One activity at a time: a new registration replaces the one before.
     */
    public void register(Activity activity, OnMessageEventListener listener) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
        Logger.debug(TAG, "register # " + activity);
    }

    /**
     * Drops the registration only when it is this activity's, so a late onDestroy of an old
     * activity leaves its successor registered.
     */
    public void unregister(Activity activity) {
        if (this.activity.get() == activity) {
            this.activity = new WeakReference<>(null);
            this.listener = null;
            pending.clear();
            Logger.debug(TAG, "unregister # " + activity);
        }
    }

    public void enterLite(HashMap<String, Object> params) {
        sendToLite(TYPE_ENTER, params, true);
    }

    public void launchGame(String gameId, String serialNumber, String secret, String openId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("gameId", gameId);
        data.put("serialNumber", serialNumber);
        data.put("secret", secret);
        data.put("openId", openId);
        sendToLite(TYPE_LAUNCH, data, true);
    }

    public void setUserInfo(String uin, String deviceId, String channel, String token) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("uin", uin);
        data.put("deviceId", deviceId);
        data.put("channel", channel);
        data.put("token", token);
        sendToLite(TYPE_USER_INFO, data, false);
    }

    /**
     * Builds the request and hands it to the engine on the engine's thread. Without an engine the
     * request is dropped and logged.
     */
    private void sendToLite(String type, HashMap<String, Object> data, boolean needAnswer) {
        final AppPlayer engine = AppPlayBaseActivity.appPlayer;
        if (engine == null) {
            Logger.error(TAG, "sendToLite # no engine, dropped: " + type);
            return;
        }
        final LiteMessageBean bean = new LiteMessageBean();
        bean.setFrom(FROM_APP);
        bean.setTo(TO_LITE);
        bean.setType(type);
        bean.setSeq(seq.incrementAndGet());
        bean.setNeedAnswer(needAnswer);
        bean.setData(data);
        if (needAnswer) {
            pending.put(bean.getSeq(), type);
        }
        Logger.debug(TAG, "sendToLite # " + bean);
        AppPlayBaseActivity.postToEngine(new Runnable() {
            @Override
            public void run() {
                engine.sendMessageToLite(bean);
            }
        });
    }

    /**
     * The engine's way in: a message of one of the known types, or an answer to a request. A
     * failed enter answer becomes code 6 with the answer's data; unknown types are logged and
     * dropped.
     */
    public void onLiteMessage(LiteMessageBean bean) {
        if (bean == null) {
            return;
        }
        Logger.debug(TAG, "onLiteMessage # " + bean);
        if (Boolean.TRUE.equals(bean.isAnswer())) {
            String request = pending.remove(bean.getSeq());
            if (request == null) {
                Logger.warn(TAG, "onLiteMessage # answer to no request: " + bean.getSeq());
            } else if (!bean.isOK()) {
                if (TYPE_ENTER.equals(request)) {
                    dispatch(6, bean.getData());
                } else {
                    Logger.error(TAG, "onLiteMessage # " + request + " failed: " + bean.getData());
                }
            }
            return;
        }
        Integer code = CODES.get(bean.getType());
        if (code == null) {
            Logger.warn(TAG, "onLiteMessage # unknown type: " + bean.getType());
            return;
        }
        HashMap<String, Object> data = bean.getData();
        switch (code) {
            case 9:
                dispatch(code, data == null ? null : data.get("content"));
                break;
            case 10:
                dispatch(code, data == null ? null : data.get("lan"));
                break;
            case 3:
            case 6:
            case 8:
                dispatch(code, data);
                break;
            default:
                dispatch(code, null);
                break;
        }
    }

    private void dispatch(final int code, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMessageEventListener current = listener;
                if (current == null) {
                    Logger.warn(TAG, "dispatch # no listener, dropped: " + code);
                    return;
                }
                current.onMessageEvent(new LiteMessageEvent(code, data));
            }
        });
    }

    private static class Holder {
        private static final LiteController INSTANCE = new LiteController();
    }
}
