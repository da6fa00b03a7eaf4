// Stand-in for the game engine's native bridge class (host code: JNI into the engine's native
// library). Only the flag the app sets is kept.
package org.appplay.lib;

public class AppPlayNatives {
    /** Set by the app once the engine's native libraries count as loaded. */
    public static volatile boolean m_bNativeInited = false;

    private AppPlayNatives() {
    }
}
