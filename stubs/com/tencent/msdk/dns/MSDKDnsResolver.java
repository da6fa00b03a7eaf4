// Stand-in for the Tencent HTTP DNS resolver (outside library), of which the app touches only the
// resolver's cache of resolved hosts: field b, host name to cache entry. HttpDnsCache clears it when
// the network changes and drops an entry whose TTL ran out. The cache exists once HTTP DNS is
// started (org.appplay.lib.utils.AppPlayDns.InitHttpDns).
package com.tencent.msdk.dns;

import java.util.concurrent.ConcurrentHashMap;

public class MSDKDnsResolver {
    public static volatile ConcurrentHashMap<String, b_2> b;

    private MSDKDnsResolver() {
    }

    public static synchronized void ensureCache() {
        if (b == null) {
            b = new ConcurrentHashMap<>();
        }
    }
}
