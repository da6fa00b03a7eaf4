// Stand-in for the game engine's common manager (host code), whose initYouMe starts the engine's
// voice-chat service. No voice service runs here; the activity it was started for is kept.
package org.appplay;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class MiniCommonManager {
    private static final MiniCommonManager INSTANCE = new MiniCommonManager();

    private WeakReference<Activity> voiceActivity = new WeakReference<>(null);

    private MiniCommonManager() {
    }

    public static MiniCommonManager getInstance() {
        return INSTANCE;
    }

    public void initYouMe(Activity activity) {
        voiceActivity = new WeakReference<>(activity);
    }
}
