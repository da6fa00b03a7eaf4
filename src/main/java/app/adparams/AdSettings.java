package app.adparams;

import android.content.Context;

/**
 * Attribution settings: whether the server's device id (SDID) is used, a custom SDID set by the
 * app, and the app set id's scope and last read time.
 */
public final class AdSettings {
    private static final AdSettings instance = new AdSettings();

    private volatile boolean sdidEnabled;
    private volatile String customSdid;
    private volatile int asidScope;
    private volatile long asidReadTime;

    private AdSettings() {
    }

    public static AdSettings getInstance() {
        return instance;
    }

    public boolean isSdidEnabled(Context context) {
        return sdidEnabled;
    }

    public void setSdidEnabled(boolean enabled) {
        sdidEnabled = enabled;
    }

    public boolean isCustomSdidEnabled() {
        return !AdUtils.isEmpty(customSdid);
    }

    /**
     * @param sdid the app's own device id; null or empty turns it off
     */
    public void setCustomSdid(String sdid) {
        customSdid = sdid;
    }

    /**
     * The custom SDID when there is one, else the server's SDID once the device is ready, else null.
     */
    public TrackingConfig getTrackingConfig(Device device, Context context) {
        if (isCustomSdidEnabled()) {
            return new TrackingConfig(customSdid, TrackingConfig.Source.custom);
        }
        if (device != null && device.isReady()) {
            return new TrackingConfig(device.getSdid(), TrackingConfig.Source.server);
        }
        return null;
    }

    public int getAsidScope() {
        return asidScope;
    }

    public void setAsidScope(int scope) {
        asidScope = scope;
    }

    /**
     * @return when the app set id was last read (ms), 0 if never
     */
    public long getAsidReadTime() {
        return asidReadTime;
    }

    public void setAsidReadTime(long time) {
        asidReadTime = time;
    }

    /**
     * The device id a request is tracked by, and where it came from.
     */
    public static final class TrackingConfig {
        public enum Source {
            custom,
            server
        }

        private final String id;
        private final Source source;

        public TrackingConfig(String id, Source source) {
            this.id = id;
            this.source = source;
        }

        public String getId() {
            return id;
        }

        public Source getSource() {
            return source;
        }
    }
}
