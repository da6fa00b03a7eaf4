package com.evlatro.api.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.evlatro.api.report.util.ReportUtil;
import com.evlatro.api.report.util.RequestSignUtil;

import java.nio.charset.StandardCharsets;

/**
 * 设备id与广告id。The device id is made once and kept in preferences; the ad id is fetched from
 * the listener off the main thread and stays empty until then, or for good when that fails.
 */
public class IdDevice {

    private static final String TAG = "IdDevice";
    private static final String PREFS_NAME = "id_device";
    private static final String KEY_DEVICE_ID = "device_id";

    private static volatile OnAdIdListener listener;
    private static volatile String deviceId = "";
    private static volatile String adId = "";

    /** Supplies the ids IdDevice cannot make itself; getAdId may block and throw. */
    public interface OnAdIdListener {
        String getAdId();

        String getDeviceKey();
    }

    public static void init(Context context, OnAdIdListener adIdListener) {
        listener = adIdListener;
        getDeviceId(context);
        if (adIdListener == null) {
            return;
        }
        Thread fetch = new Thread(() -> {
            try {
                String id = adIdListener.getAdId();
                adId = id == null ? "" : id;
            } catch (Throwable e) {
                Log.w(TAG, "getAdId failed: " + e);
            }
        }, "IdDevice-adid");
        fetch.setDaemon(true);
        fetch.start();
    }

    /** The ad id, or "" while it is unknown. */
    public static String getAdId() {
        return adId;
    }

    /** The device id (32 hex digits), or "" without a context before one was made. */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId) || context == null) {
            return deviceId;
        }
        synchronized (IdDevice.class) {
            if (TextUtils.isEmpty(deviceId)) {
                SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String stored = preferences.getString(KEY_DEVICE_ID, "");
                if (TextUtils.isEmpty(stored)) {
                    stored = newDeviceId(context);
                    preferences.edit().putString(KEY_DEVICE_ID, stored).apply();
                }
                deviceId = stored;
            }
        }
        return deviceId;
    }

    /** md5 of the Android id and the app's device key; a random id when neither is known. */
    private static String newDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.w(TAG, "ANDROID_ID unavailable: " + e);
        }
        String deviceKey = null;
        try {
            deviceKey = listener == null ? null : listener.getDeviceKey();
        } catch (Exception e) {
            Log.w(TAG, "getDeviceKey failed: " + e);
        }
        if (TextUtils.isEmpty(androidId) && TextUtils.isEmpty(deviceKey)) {
            return ReportUtil.getUUID32();
        }
        String seed = (androidId == null ? "" : androidId) + "#" + (deviceKey == null ? "" : deviceKey);
        return RequestSignUtil.md5(seed.getBytes(StandardCharsets.UTF_8));
    }
}
