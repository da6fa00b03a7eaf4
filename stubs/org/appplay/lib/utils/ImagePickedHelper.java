// Stand-in for the game engine's image-picking helper (host code), which picks photos for the
// game through the bound activity. Only the binding is kept here.
package org.appplay.lib.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ImagePickedHelper {
    private static final ImagePickedHelper INSTANCE = new ImagePickedHelper();

    private WeakReference<Activity> activity = new WeakReference<>(null);

    private ImagePickedHelper() {
    }

    public static ImagePickedHelper getInstance() {
        return INSTANCE;
    }

    public void bindActivity(Activity value) {
        activity = new WeakReference<>(value);
    }

    public void unBindActivity() {
        activity = new WeakReference<>(null);
    }
}
