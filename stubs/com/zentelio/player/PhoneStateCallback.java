// Stand-in for the game engine's callback type for mobile signal readings (host code of the
// engine's Java library).
package com.zentelio.player;

public interface PhoneStateCallback {
    /** A signal level from 1 (weak, or unknown) to 3 (strong). */
    void onGetMobileInfoResult(int level);
}
