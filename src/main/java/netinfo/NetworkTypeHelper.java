/*
 * Sorts the current connection into a coarse NetType. getNetworkType takes the context from
 * GameSettings and reads the active network's NetworkInfo. It splits the result into no network,
 * Wi-Fi, other or mobile. For mobile, it passes the subtype and its name to ofMobileSubtype, which
 * maps the radio technology to a generation.
 */
package netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import settings.GameSettings;

/**
 * Which kind of network the device is on now, read from the active network.
 */
public class NetworkTypeHelper {

    /**
     * NETWORK_NO means nothing is connected. NETWORK_UNKNOWN means connected but not placed,
     * either through a non-mobile type such as VPN or Bluetooth, or through an unlisted mobile
     * subtype.
     */
    public enum NetType {
        NETWORK_WIFI,
        NETWORK_5G,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    private NetworkTypeHelper() {
    }

    /**
     * NETWORK_NO without a connected network (or without a context), NETWORK_WIFI on Wi-Fi or
     * Ethernet, else the mobile generation by subtype; a mobile subtype not listed is NETWORK_UNKNOWN.
     */
    @SuppressWarnings("deprecation")
    public static NetType getNetworkType() {
        Context context = GameSettings.getContext();
        if (context == null) {
            return NetType.NETWORK_NO;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as NETWORK_NO.
        if (info == null || !info.isConnected()) {
            return NetType.NETWORK_NO;
        }
        int type = info.getType();
        // Ethernet is folded into NETWORK_WIFI, since there is no separate wired value.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return NetType.NETWORK_WIFI;
        }
        // Any other connected type gives NETWORK_UNKNOWN without its subtype being looked at.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return NetType.NETWORK_UNKNOWN;
        }
        return ofMobileSubtype(info.getSubtype(), info.getSubtypeName());
    }

    /**
     * The result depends only on the two arguments. For example, (NETWORK_TYPE_HSPAP, any name)
     * gives NETWORK_3G.
     */
    static NetType ofMobileSubtype(int subtype, String subtypeName) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted as 4G together with LTE.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetType.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetType.NETWORK_5G;
            default:
                // Some Chinese 3G radios report an unlisted subtype with one of these names.
                if ("TD-SCDMA".equalsIgnoreCase(subtypeName) || "WCDMA".equalsIgnoreCase(subtypeName)
                        || "CDMA2000".equalsIgnoreCase(subtypeName)) {
                    return NetType.NETWORK_3G;
                }
                // A null subtypeName fails all three equalsIgnoreCase checks and lands here. For
                // example, subtype NETWORK_TYPE_UNKNOWN named "WCDMA" gives 3G, but the same
                // subtype with no name gives NETWORK_UNKNOWN.
                return NetType.NETWORK_UNKNOWN;
        }
    }
}
