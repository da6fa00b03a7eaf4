// Stand-in for the game engine's HTTP DNS setup (host code), which starts the Tencent HTTP DNS
// resolver. Here starting it makes sure the resolver's cache exists.
package org.appplay.lib.utils;

import com.tencent.msdk.dns.MSDKDnsResolver;

public class AppPlayDns {
    private static final AppPlayDns INSTANCE = new AppPlayDns();

    private volatile boolean inited;

    private AppPlayDns() {
    }

    public static AppPlayDns getInstance() {
        return INSTANCE;
    }

    public void InitHttpDns() {
        MSDKDnsResolver.ensureCache();
        inited = true;
    }
}
