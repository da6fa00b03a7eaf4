/*
 * Reads facts about the device and its SIM. The OS release and model come from Build, and the
 * screen size comes from display metrics. Total memory and internal storage are reported in MB,
 * along with the SIM operator code and carrier id. No state is shared between methods. The memory,
 * storage and SIM readers catch any exception and fall back to 0, "" or -1, while the screen
 * readers return 0 only for a null context.
 */
package deviceinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息。Sizes are in MB; a value that cannot be read is 0, "" or -1.
 */
public class DeviceInfo {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = metrics(context);
        return metrics == null ? 0 : metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = metrics(context);
        return metrics == null ? 0 : metrics.heightPixels;
    }

    /** 总内存（MB） */
    public static long getRam(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            // Integer division truncates: 3,999,000,000 bytes / 1,048,576 gives 3813 MB. The int
            // product 1024 * 1024 fits, and dividing a long by it stays long.
            return info.totalMem / (1024 * 1024);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 内部存储总大小（MB） */
    public static long getRom(Context context) {
        try {
            // This is the total size of the volume that holds the app's files directory, not the
            // space the app uses.
            StatFs stat = new StatFs(context.getFilesDir().getPath());
            return stat.getTotalBytes() / (1024 * 1024);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 运营商代码（MCC+MNC），无SIM时为 "" */
    public static String getOperatorCode(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String code = manager.getSimOperator();
            return code == null ? "" : code;
        } catch (Exception e) {
            return "";
        }
    }

    /** 运营商id（carrier id），未知时为 -1 */
    public static int getOperatorId(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimCarrierId needs API 28 (P). Older releases get -1 without the call being made.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? manager.getSimCarrierId() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static DisplayMetrics metrics(Context context) {
        // A null context yields null metrics, which makes both screen getters return 0.
        return context == null ? null : context.getResources().getDisplayMetrics();
    }
}
