/*
 * Base activity that brings up the game engine and the lite component. onCreate registers with
 * LiteController, image picking, HTTP DNS, notch reading and network listening, and onDestroy
 * undoes the registrations. liteState climbs from stateIdle through stateSoLoaded and
 * stateViewReady, which loadSo and initGameView set via ensureEngine, to stateReady, which is set
 * only when message 2 arrives; enterLite requires stateReady. onMessageEvent turns numeric lite
 * messages into the IAppPlayListener callbacks a subclass implements, and the engine sits in a
 * static field so that postToEngine can reach it.
 */
package com.evlatro.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evlatro.api.lite.bean.LiteMessageEvent;
import com.evlatro.api.lite.listener.OnMessageEventListener;
import com.evlatro.api.network.NetworkStateManager;
import com.zentelio.player.AppPlayer;

import litecontrol.LiteController;

import logging.Logger;

import settings.GameSettings;

import locale.LocaleManager;

import java.io.File;
import java.util.HashMap;

import org.appplay.MiniCommonManager;
import org.appplay.lib.AppPlayNatives;
import org.appplay.lib.CommonNatives;
import org.appplay.lib.utils.AppPlayDns;
import org.appplay.lib.utils.ImagePickedHelper;
import org.appplay.lib.utils.ScreenAdaptationHelper;
import org.appplay.lib.utils.ToastCompat;

/**
 * AppPlayBaseActivity:这是一个基类，包含引擎和lite组件的初始化
 */
public abstract class AppPlayBaseActivity extends AppCompatActivity implements IAppPlayListener, OnMessageEventListener {
    // region Variable list

    public final String tag = "AppPlayer";
    /**
     * The state values are compared with < and >=, so their numeric order has to match the order
     * of initialization.
     */
    public final int stateIdle = 0;
    public final int stateSoLoaded = 1;
    public final int stateViewReady = 2;
    public final int stateReady = 3;
    /**
     * Volatile because it is written from onMessageEvent, loadSo and initGameView and read by
     * ensureEngine and enterLite.
     */
    public volatile int liteState = stateIdle;
    /**
     * Static: one engine shared by every instance. postToEngine uses it without an activity; null
     * again once the activity that made it is destroyed.
     */
    public static AppPlayer appPlayer; // 游戏引擎

    // endregion ---------------- Method list ---------------

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.getInstance().wrapActivityContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化游戏参数
        GameSettings.setActivity(this);
        // 创建布局
        initContentView();
        // 初始化lite组件
        LiteController.getInstance().register(this, this);
        // 绑定图片选择服务
        ImagePickedHelper.getInstance().bindActivity(this);
        // 初始化http dns
        AppPlayDns.getInstance().InitHttpDns();
        // 初始化YouMe
        MiniCommonManager.getInstance().initYouMe(this);
        // 初始化刘海屏
        ScreenAdaptationHelper.readNotchHeight(this);
        //监听网络状态变化
        NetworkStateManager.getInstance().startNetworkListening();
        // The callback is set after listening starts; each change is handed to
        // CommonNatives.onNetworkChanged.
        NetworkStateManager.getInstance().setCallback(CommonNatives::onNetworkChanged);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the LiteController registration and network listening that onCreate started.
        LiteController.getInstance().unregister(this);
        NetworkStateManager.getInstance().stopNetworkListening();
        // Null when initGameView never ran or the device lacks GLES 2. Only the engine this
        // activity made is destroyed and let go; a newer instance's engine stays.
        if (appPlayer != null && appPlayer.getContext() == this) {
            appPlayer.destroy();
            appPlayer = null;
        }

        ImagePickedHelper.getInstance().unBindActivity();
    }

    @Override
    public void onMessageEvent(LiteMessageEvent event) {
        Logger.debug(tag, "AppPlayBaseActivity >> onMessageEvent # " + event.message);
        // Message codes not listed here match no case and are ignored.
        switch (event.message) {
            case 2: {
                // The only place liteState becomes stateReady, which enterLite checks.
                liteState = stateReady;
                // 初始化完成
                onLiteReady();
            }
            break;
            case 3: {
                try {
                    // data must be a HashMap holding an Integer progress and a String msg; a
                    // missing progress fails on unboxing, the exception is logged and no progress
                    // callback is made.
                    HashMap<String, Object> params = (HashMap<String, Object>) event.data;
                    int progress = (Integer) params.get("progress");
                    String msg = (String) params.get("msg");
                    // 加载进度
                    onLiteLoadingProgress(progress, msg);
                } catch (Exception e) {
                    Logger.error(tag, "AppPlayBaseActivity >> onMessageEvent # 进度异常: " + e.getMessage());
                }
            }
            break;
            case 4: {
                onLiteLoadingPause();
            }
            break;
            case 5: {
                onLiteLoadingClose();
            }
            break;
            case 6: {
                HashMap<String, Object> params = null;
                // Defaults for malformed data: type 2 and an empty message that becomes "Unknown
                // error!" below. Values read before a failing cast are kept; with type 5, msg "x"
                // and a sceneInfo that is not a map, the callback gets 5, "x" and null.
                int type = 2;
                String msg = "";
                // 进地图失败
                try {
                    params = (HashMap<String, Object>) event.data;
                    type = (Integer) params.get("type");
                    msg = (String) params.get("msg");
                    // params is reused to hold the nested sceneInfo map that onLiteEnterFailed
                    // receives.
                    params = (HashMap<String, Object>) params.get("sceneInfo");
                } catch (Exception e) {
                    Logger.error(tag, "AppPlayBaseActivity >> onMessageEvent # 进地图失败: " + e.getMessage());
                    params = null;
                }
                final String errorMsg = TextUtils.isEmpty(msg) ? "Unknown error!" : msg;
                // 通过这个通知来处理界面
                // The pause event is sent first, so the loading UI is paused before
                // onLiteEnterFailed runs.
                onMessageEvent(new LiteMessageEvent(4, null));

                onLiteEnterFailed(type, errorMsg, params);
            }
            break;
            case 7: {
                onLiteExit("lite");
            }
            break;
            case 8: {
                onLiteShowShop(event.data);
            }
            break;
            case 9: {
                try {
                    String content = (String) event.data;
                    onLiteCopyContent(content);
                } catch (Exception e) {
                    Logger.error(tag, "AppPlayBaseActivity >> onMessageEvent # copy: " + e.getMessage());
                }
            }
            break;
            case 10: {
                try {
                    // data must be an Integer language code; any other type, or null, ends in the
                    // catch before switchLanguage runs, so the language is unchanged.
                    int lan = (Integer) event.data;
                    if (LocaleManager.getInstance().switchLanguage(this, lan)) {
                        // 语言发生了变化，重启应用
                        onLiteRestartApp();
                    }
                } catch (Exception e) {
                    Logger.error(tag, "AppPlayBaseActivity >> onMessageEvent # change language: " + e.getMessage());
                }
            }
            break;
        }
    }

    public final boolean supportsGles2() {
        ActivityManager activityManager =
                (ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is OpenGL ES
        // 2.0; 3.0 (0x30000) also passes.
        return (configurationInfo.reqGlEsVersion >= 0x20000);
    }

    public AppPlayer ensureEngine() {
        // Each step runs only while the state is below it, so after success repeated calls skip
        // both and just return the engine.
        if (liteState < stateSoLoaded) {
            Logger.info(tag, "AppPlayBaseActivity >> checkLiteState # load so...");
            loadSo();
        }

        if (liteState < stateViewReady) {
            Logger.info(tag, "AppPlayBaseActivity >> checkLiteState # init GameView...");
            initGameView();
        }

        if (liteState >= stateViewReady)
            Logger.info(tag, "AppPlayBaseActivity >> checkLiteState # success!");
        else
            Logger.warn(tag, "AppPlayBaseActivity >> checkLiteState # failed! mLiteLoadedStatus = " + liteState);

        // Null when the device lacks GLES 2 and initGameView made no engine; callers have to
        // check.
        return liteState >= stateViewReady ? appPlayer : null;
    }

    public static void postToEngine(Runnable action) {
        // With no engine the action is dropped without being queued.
        if (appPlayer != null) {
            appPlayer.postEngineMainThreadRunnable(action);
        }
    }

    /**
     * 标记动态库已装载
     */
    public final void loadSo() {
        // Only flags are set here; this method loads no library itself.
        try {
            // 设置从外部加载so required
            CommonNatives.sHasLoadedSoFiles = true;
            AppPlayNatives.m_bNativeInited = true;
            //指定该动态库已经加载好。
            liteState = stateSoLoaded;

        } catch (Exception e) {
            Logger.error(tag, "AppPlayBaseActivity >> loadSo # e = " + e.getMessage());
        }
    }

    /**
     * 初始化引擎启动相关的数据和引擎view
     */
    public final void initGameView() {
        if (supportsGles2()) {
            // 创建游戏view
            appPlayer = new AppPlayer(this, buildLaunchParams(), false);
            liteState = stateViewReady;
        } else {
            // liteState stays below stateViewReady here, so ensureEngine returns null and a later
            // call tries again.
            ToastCompat.makeText(getApplicationContext(), "Sorry, your device doesn't support running the game!", Toast.LENGTH_SHORT).show();

            Logger.error(tag, "AppPlayBaseActivity >> initGameView info - Don't support gles2.0");
        }
    }

    public final String buildLaunchParams() {
        StringBuilder builder = new StringBuilder();
        File externalCacheDir = getExternalCacheDir();
        String cacheDir = null;
        // getExternalCacheDir returns null when external storage is unavailable; the data
        // directory then serves as the cache directory.
        if (externalCacheDir == null) {
            cacheDir = GameSettings.getDataDir();
        } else {
            cacheDir = externalCacheDir.getAbsolutePath();
        }

        // The result reads srcDir=S&dataDir=D&cacheDir=C&apiid=N, with each value appended as it
        // is, without encoding.
        builder.append("srcDir=")
                .append(GameSettings.getSourcePath())
                .append("&")
                .append("dataDir=")
                .append(GameSettings.getDataDir())
                .append("&")
                .append("cacheDir=")
                .append(cacheDir)
                .append("&")
                .append("apiid=")
                .append(GameSettings.getApiId());
        return builder.toString();
    }

    /**
     * 进入游戏
     *
     * @param params 进入参数
     */
    public void enterLite(HashMap<String, Object> params) {
        // Only message 2 from the lite component sets stateReady, so a call made before
        // onLiteReady throws.
        if (liteState != stateReady) {
            throw new IllegalArgumentException("Lite has not yet completed initialization!");
        }
        Logger.debug(tag, "AppPlayBaseActivity >> enter lite............" + params);
        LiteController.getInstance().enterLite(params);
    }
}
