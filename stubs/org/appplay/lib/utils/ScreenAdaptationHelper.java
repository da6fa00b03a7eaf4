// Stand-in for the game engine's notch helper (host code): reads the height of the display
// cutout (notch) at the top of the activity's window, 0 when there is none, for the engine.
package org.appplay.lib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public class ScreenAdaptationHelper {
    private static volatile int notchHeight = 0;

    private ScreenAdaptationHelper() {
    }

    public static void readNotchHeight(Activity activity) {
        int height = 0;
        if (Build.VERSION.SDK_INT >= 28 && activity != null && activity.getWindow() != null) {
            View decor = activity.getWindow().getDecorView();
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                height = cutout.getSafeInsetTop();
            }
        }
        notchHeight = height;
    }
}
