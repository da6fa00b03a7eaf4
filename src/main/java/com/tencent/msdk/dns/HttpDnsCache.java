/*
 * Keeps the resolver map MSDKDnsResolver.b, keyed by host name, in step with network changes and
 * labels the current connection. The broadcast receiver empties the whole map on a connectivity
 * change, while a(String) removes one host's entry. a(Context, b_2) classifies the active network
 * as wifi, a mobile generation or unknown, and passes the Wi-Fi SSID to the given object. Each
 * path that touches the shared map checks it for null first.
 */
package com.tencent.msdk.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsCache {

    public static class ConnectivityChangeReceiver extends BroadcastReceiver {
        public ConnectivityChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            d_2.b("Connectivity changed clean cache");
            // Every host's entry is dropped at once; the map is read into a local and null-checked
            // before clearing.
            ConcurrentHashMap<String, b_2> resolverCache = MSDKDnsResolver.b;
            if (resolverCache != null) {
                resolverCache.clear();
            }
        }
    }

    public static void a(String host) {
        d_2.b("TTL time out refresh cache");
        ConcurrentHashMap<String, b_2> resolverCache = MSDKDnsResolver.b;
        // Nothing happens when the map is null or holds no entry for host; otherwise only that
        // host's entry is removed.
        if (resolverCache != null && resolverCache.get(host) != null) {
            MSDKDnsResolver.b.remove(host);
        }
    }

    public static String a(Context context, b_2 dnsCacheEntry) {
        String networkType;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network yields an empty string, which is distinct from "unknown", the label
        // for a connection of an unrecognized kind.
        if (activeNetworkInfo == null) {
            return "";
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = "wifi";
            String ssid = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
            // The SSID is passed to dnsCacheEntry.c only when an entry was given; a null entry
            // still yields "wifi".
            if (dnsCacheEntry != null) {
                dnsCacheEntry.c(ssid);
            }
        } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subtype = activeNetworkInfo.getSubtype();
            // Mobile subtypes map by fixed sets: 0 gives "", the listed values give "2G" or "3G",
            // and 13 gives "4G". Any other value, for example 20, falls through to "unknown";
            // these returns bypass networkType, which only the Wi-Fi and other-type branches set.
            if (subtype == 0) {
                return "";
            }
            if (subtype == 4 || subtype == 1 || subtype == 2 || subtype == 7 || subtype == 11) {
                return "2G";
            }
            if (subtype == 3 || subtype == 10 || subtype == 15 || subtype == 8 || subtype == 9 || subtype == 6 || subtype == 5 || subtype == 12 || subtype == 14) {
                return "3G";
            }
            if (subtype == 13) {
                return "4G";
            }
            return "unknown";
        } else {
            networkType = "unknown";
        }
        return networkType;
    }
}
