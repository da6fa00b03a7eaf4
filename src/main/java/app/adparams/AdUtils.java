package app.adparams;

import android.content.Context;

/**
 * Helpers for building ad attribution parameters.
 */
public final class AdUtils {
    private AdUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * @return seconds since the app set id was last read, 0 if it never was
     */
    public static double getAsidTimeInterval() {
        long readTime = AdSettings.getInstance().getAsidReadTime();
        if (readTime <= 0) {
            return 0;
        }
        return Math.max(0, System.currentTimeMillis() - readTime) / 1000.0;
    }

    /**
     * Marks the app set id as read now, so the next interval counts from this request.
     */
    public static void refreshAsid() {
        AdSettings.getInstance().setAsidReadTime(System.currentTimeMillis());
    }

    public static int getAsidScope() {
        return AdSettings.getInstance().getAsidScope();
    }

    /**
     * True when the request is tracked by the server's SDID and the server made it from the app set id.
     */
    public static boolean isAsidSingularId(Context context) {
        Device device = Device.getInstance();
        AdSettings.TrackingConfig config = AdSettings.getInstance().getTrackingConfig(device, context);
        return config != null && config.getSource() == AdSettings.TrackingConfig.Source.server
                && device.isSdidFromAsid();
    }
}
