// Stand-in for the Tencent HTTP DNS logger (outside library): b(msg) writes a debug line.
package com.tencent.msdk.dns;

import android.util.Log;

public class d_2 {
    private d_2() {
    }

    public static void b(String msg) {
        Log.d("HttpDns", msg);
    }
}
