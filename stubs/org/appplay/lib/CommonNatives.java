// Stand-in for the game engine's common native calls (host code: JNI into the engine's native
// library). The calls the app makes are kept as the engine's last known values.
package org.appplay.lib;

public class CommonNatives {
    /** Set by the app when the engine's native libraries are loaded from outside the engine. */
    public static volatile boolean sHasLoadedSoFiles = false;

    private static volatile int networkState = -1;
    private static volatile String deviceRegisterInfo = "";

    private CommonNatives() {
    }

    /** The app tells the engine the network changed: the NetworkStateManager code (-1 unknown, 0 none, 1 Wi-Fi, 2-5 2G-5G). */
    public static void onNetworkChanged(int state) {
        networkState = state;
    }

    public static int getNetworkState() {
        return networkState;
    }

    /** The device registration data the report server returned. */
    public static void setDeviceRegisterInfo(String info) {
        deviceRegisterInfo = info == null ? "" : info;
    }

    public static String getDeviceRegisterInfo() {
        return deviceRegisterInfo;
    }
}
