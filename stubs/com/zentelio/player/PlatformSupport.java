// Stand-in for the game engine's platform flags (host code of the engine's Java library).
package com.zentelio.player;

import android.os.Build;

public class PlatformSupport {
    /** Android 4.4 (KitKat, API 19) or later: translucent system bars exist. */
    public static final boolean KITKAT_SUPPORT = Build.VERSION.SDK_INT >= 19;

    private PlatformSupport() {
    }
}
