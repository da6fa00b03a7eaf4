package netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Checks on the mobile network the device is connected through.
 */
public class MobileNetworkChecker {

    private MobileNetworkChecker() {
    }

    /**
     * True when the active network is a connected mobile network on LTE.
     */
    @SuppressWarnings("deprecation")
    public static boolean is4G(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }
}
