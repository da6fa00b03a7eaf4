// Stand-in for the game engine's toast helper (host code), which wraps the platform toast so that
// a toast shown after its window is gone does not crash. Here it is the platform toast.
package org.appplay.lib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastCompat {
    private ToastCompat() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
