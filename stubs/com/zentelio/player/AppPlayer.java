// Stand-in for the game engine's view (host code: the real engine is a native library that draws
// into this view with GLES 2 and runs on its own thread). This one is a plain View that draws
// nothing; the engine's thread is stood in by the main looper. It plays the engine's part towards
// the app: it boots from its launch parameters once attached and resumed and then reports "ready",
// answers enterLite (a positive map id loads with progress reports, anything else fails), reports
// pause while loading is held, and turns the game's own actions (shop, copy, language, quit) into
// lite messages to litecontrol.LiteController. It opens SoftInputDialog for the game's text entry
// and takes the dialog's reports, keeping what it is given.
package com.zentelio.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.evlatro.api.lite.bean.LiteMessageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import litecontrol.LiteController;
import logging.Logger;

public class AppPlayer extends View {
    private static final String TAG = "AppPlayer";
    private static final int PROGRESS_STEP = 25;

    private final Handler engineHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> launchParams = new LinkedHashMap<>();
    private final boolean startOption;

    private boolean paused = true;
    private boolean focused;
    private boolean destroyed;
    private boolean readySent;
    private Configuration configuration;
    private final Map<String, Object> userInfo = new HashMap<>();

    /** Map being loaded, or null; the next progress value; whether a pause has held the load. */
    private Object loadingMapId;
    private int loadingProgress;
    private boolean loadingHeld;

    private SoftInputDialog softInputDialog;
    private int inputDismissType;
    private final List<InputReport> inputReports = new ArrayList<>();
    private int[] inputSelection;

    /** One report from the soft input: the text, 0 while typing or 1 when final, and the cancel flag. */
    public static final class InputReport {
        public final String text;
        public final int state;
        public final boolean cancel;

        InputReport(String text, int state, boolean cancel) {
            this.text = text;
            this.state = state;
            this.cancel = cancel;
        }

        @Override
        public String toString() {
            return text + "|" + state + "|" + cancel;
        }
    }

    /**
     * @param params "srcDir=..&dataDir=..&cacheDir=..&apiid=.."; the engine boots only when srcDir,
     *               dataDir and apiid are all given.
     */
    public AppPlayer(Context context, String params, boolean startOption) {
        super(context);
        this.startOption = startOption;
        if (params != null) {
            for (String pair : params.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    launchParams.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        Logger.info(TAG, "engine created # " + launchParams + ", option = " + startOption);
    }

    public String getLaunchParam(String key) {
        return launchParams.get(key);
    }

    // region lifecycle, as the host calls it

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bootIfStarted();
    }

    public void resume() {
        paused = false;
        bootIfStarted();
        if (loadingHeld) {
            loadingHeld = false;
            postEngineMainThreadRunnable(this::loadStep);
        }
    }

    public void pause() {
        paused = true;
    }

    public void windowFocusChanged(boolean hasFocus) {
        focused = hasFocus;
    }

    public void configurationChanged(Configuration newConfig) {
        configuration = new Configuration(newConfig);
    }

    /** Stops the engine; later calls and posted work do nothing. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        paused = true;
        engineHandler.removeCallbacksAndMessages(null);
        hideSoftInput();
    }

    public boolean isEnginePaused() {
        return paused;
    }

    public boolean hasEngineFocus() {
        return focused;
    }

    public boolean isEngineDestroyed() {
        return destroyed;
    }

    public Configuration getEngineConfiguration() {
        return configuration;
    }

    public void postEngineMainThreadRunnable(Runnable action) {
        if (!destroyed) {
            engineHandler.post(action);
        }
    }

    private void bootIfStarted() {
        if (readySent || destroyed || paused || !isAttachedToWindow()) {
            return;
        }
        if (TextUtils.isEmpty(launchParams.get("srcDir")) || TextUtils.isEmpty(launchParams.get("dataDir"))
                || TextUtils.isEmpty(launchParams.get("apiid"))) {
            Logger.error(TAG, "engine cannot boot, launch params incomplete: " + launchParams);
            return;
        }
        readySent = true;
        report("ready", null);
    }

    // endregion

    // region lite messages

    /** The app's requests, from LiteController, on the engine's thread. */
    public void sendMessageToLite(LiteMessageBean bean) {
        if (destroyed) {
            return;
        }
        HashMap<String, Object> data = bean.getData();
        if ("enterLite".equals(bean.getType())) {
            enter(bean, data);
        } else if ("userInfo".equals(bean.getType())) {
            if (data != null) {
                userInfo.putAll(data);
            }
        } else if (Boolean.TRUE.equals(bean.isNeedAnswer())) {
            answer(bean, failure(-1, 0, "unsupported request: " + bean.getType(), null));
        }
    }

    public Object getUserInfo(String key) {
        return userInfo.get(key);
    }

    @SuppressWarnings("unchecked")
    private void enter(LiteMessageBean request, HashMap<String, Object> data) {
        Object scene = data == null ? null : data.get("data");
        HashMap<String, Object> sceneInfo = scene instanceof HashMap ? (HashMap<String, Object>) scene : null;
        Object mapId = sceneInfo == null ? null : sceneInfo.get("mapId");
        if (!readySent) {
            answer(request, failure(-2, 2, "engine is not ready", sceneInfo));
        } else if (!(mapId instanceof Number) || ((Number) mapId).longValue() <= 0) {
            answer(request, failure(1, 1, "Map " + mapId + " does not exist", sceneInfo));
        } else {
            HashMap<String, Object> ok = new HashMap<>();
            ok.put("code", 0);
            answer(request, ok);
            loadingMapId = mapId;
            loadingProgress = 0;
            loadingHeld = false;
            postEngineMainThreadRunnable(this::loadStep);
        }
    }

    /** One loading step: progress in steps of 25 up to 100, then the loading screen closes. */
    private void loadStep() {
        if (loadingMapId == null || loadingHeld) {
            return;
        }
        if (paused) {
            loadingHeld = true;
            report("pause", null);
            return;
        }
        HashMap<String, Object> progress = new HashMap<>();
        progress.put("progress", loadingProgress);
        progress.put("msg", "Loading map " + loadingMapId);
        report("progress", progress);
        loadingProgress += PROGRESS_STEP;
        if (loadingProgress > 100) {
            loadingMapId = null;
            report("close", null);
        } else {
            postEngineMainThreadRunnable(this::loadStep);
        }
    }

    private static HashMap<String, Object> failure(int code, int type, String msg, HashMap<String, Object> sceneInfo) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("type", type);
        data.put("msg", msg);
        data.put("sceneInfo", sceneInfo);
        return data;
    }

    private void answer(LiteMessageBean request, HashMap<String, Object> data) {
        LiteMessageBean bean = new LiteMessageBean();
        bean.setFrom("lite");
        bean.setTo("app");
        bean.setType(request.getType());
        bean.setSeq(request.getSeq());
        bean.setAnswer(true);
        bean.setData(data);
        LiteController.getInstance().onLiteMessage(bean);
    }

    private void report(final String type, final HashMap<String, Object> data) {
        postEngineMainThreadRunnable(new Runnable() {
            @Override
            public void run() {
                LiteMessageBean bean = new LiteMessageBean();
                bean.setFrom("lite");
                bean.setTo("app");
                bean.setType(type);
                bean.setData(data);
                LiteController.getInstance().onLiteMessage(bean);
            }
        });
    }

    /** The game's shop button. */
    public void openShop(HashMap<String, Object> data) {
        report("shop", data);
    }

    /** The game copies a text for the player. */
    public void copyText(String content) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("content", content);
        report("copy", data);
    }

    /** The player picks a language in the game's settings. */
    public void changeLanguage(int lan) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("lan", lan);
        report("language", data);
    }

    /** The player quits from the game's menu. */
    public void quit() {
        report("exit", null);
    }

    // endregion

    // region soft input

    /**
     * The game asks for text entry: opens SoftInputDialog on the engine's thread, replacing one
     * already open. dismissType 1: back reports a cancel; 2: cancelling the dialog reports the text.
     */
    public void showSoftInput(final String initval, final int inputType, final boolean autoCorrection,
                              final boolean multiline, final boolean secret, final boolean blind,
                              final String hint, final int charLimit, final int returnType,
                              final boolean hideInputField, final int dismissType) {
        postEngineMainThreadRunnable(new Runnable() {
            @Override
            public void run() {
                hideSoftInput();
                inputDismissType = dismissType;
                softInputDialog = new SoftInputDialog(getContext(), AppPlayer.this, initval, inputType,
                        autoCorrection, multiline, secret, blind, hint, charLimit, returnType, hideInputField);
                softInputDialog.show();
            }
        });
    }

    public void hideSoftInput() {
        SoftInputDialog dialog = softInputDialog;
        softInputDialog = null;
        if (dialog != null) {
            dialog.removeInputView();
            dialog.dismiss();
        }
    }

    public SoftInputDialog getSoftInputDialog() {
        return softInputDialog;
    }

    public int getInputDismissType() {
        return inputDismissType;
    }

    /** state 0: the text while typing; 1: the final text, after which the engine closes the input. */
    public void reportSoftInputStr(String str, int state, boolean isCancel) {
        inputReports.add(new InputReport(str, state, isCancel));
        if (state == 1) {
            postEngineMainThreadRunnable(this::hideSoftInput);
        }
    }

    public void reportSoftInputSelection(int start, int length) {
        inputSelection = new int[]{start, length};
    }

    public List<InputReport> getSoftInputReports() {
        return Collections.unmodifiableList(inputReports);
    }

    /** The last selection reported as {start, length}, or null. */
    public int[] getSoftInputSelection() {
        return inputSelection;
    }

    // endregion
}
