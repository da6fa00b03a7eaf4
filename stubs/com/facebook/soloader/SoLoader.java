package com.facebook.soloader;

import android.content.Context;

/**
 * Stand-in for Facebook's SoLoader (com.facebook.soloader). The real init unpacks and loads the
 * engine's native libraries and throws under Robolectric (no native library dir); the engine here is
 * itself a stand-in with no native libraries, so init loads nothing.
 */
public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }
}
