package app.adparams;

import android.content.Context;

import app.config.AppConfig;

/**
 * One ad attribution request: where it runs, the device's identifiers and the app's settings.
 */
public class AdRequest {
    private final Context context;
    private final DeviceIds deviceIds;
    private final AppConfig appConfig;

    public AdRequest(Context context, DeviceIds deviceIds, AppConfig appConfig) {
        this.context = context;
        this.deviceIds = deviceIds;
        this.appConfig = appConfig;
    }

    public Context getContext() {
        return context;
    }

    public DeviceIds getDeviceIds() {
        return deviceIds;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }
}
