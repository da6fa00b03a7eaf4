// Stand-in for a Tencent HTTP DNS cache entry (outside library): one host's resolved addresses,
// tagged through c(ssid) with the Wi-Fi network (SSID) they were resolved on.
package com.tencent.msdk.dns;

public class b_2 {
    private volatile String ssid;

    public void c(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }
}
