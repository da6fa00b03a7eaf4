/*
 * Base Application that wraps its context with the locale manager for the subclass's supported
 * languages, initializes SoLoader on creation, then fills GameSettings with start time, app id,
 * APK path and data directory. Subclasses supply the app id and language list. initGameSettings
 * also registers the ad-id listener with IdDevice and installs the client method subject that
 * ClientMethodCommonApi uses.
 */
package com.evlatro.api;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.soloader.SoLoader;
import com.evlatro.api.client.UniverseClientMethodSubject;
import com.evlatro.api.utils.IdDevice;

import settings.AppChecker;
import settings.AppFiles;
import settings.GameSettings;

import locale.LocaleManager;

import locale.Language;

import java.io.File;
import java.util.Arrays;

import org.appplay.lib.ClientMethodCommonApi;
import org.appplay.lib.client.ClientMethodSubject;

public abstract class AppPlayApplication extends Application implements IdDevice.OnAdIdListener {
    public abstract int getAppId();
    public abstract Language[] getSupportedLanguages();

    @Override
    public void attachBaseContext(Context base) {
        // The wrapping happens before super.attachBaseContext, so the base context the application
        // keeps already carries the chosen locale.
        base = LocaleManager.getInstance().wrapApplicationContext(base, getSupportedLanguages());
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化jni库相关,装载so
        SoLoader.init(this, false);
        // init something need config and open application
        initGameSettings(this, this);
    }

    public final void initGameSettings(Application app, IdDevice.OnAdIdListener idListener) {
        // When AppChecker.shouldInit returns false nothing below runs, including the IdDevice and
        // ClientMethodCommonApi setup.
        if (!AppChecker.shouldInit(app))
            return;
        GameSettings.init(app);
        GameSettings.setStartTime(System.currentTimeMillis());
        GameSettings.setAppId(getAppId());
        try {
            String pkgName = app.getPackageName();
            ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(pkgName, 0);
            GameSettings.setSourcePath(appInfo.sourceDir);
            // The package data directory is stored first as a fallback and is replaced below only
            // when the storage directory qualifies.
            GameSettings.setDataDir(appInfo.dataDir);

            File storageDir = AppFiles.getStorageDir(app);
            // An existing directory is used whatever its free space; a newly created one needs
            // more than 5 * 1024 * 1024 = 5,242,880 usable bytes. If mkdirs fails, the package
            // data directory stays.
            if (storageDir.exists() || (storageDir.mkdirs() && storageDir.getUsableSpace() > 5 * 1024 * 1024)) {
                GameSettings.setDataDir(storageDir.getAbsolutePath());
            }
            Log.v("AppPlayApplication", "sourcePath = " + GameSettings.getSourcePath());
            Log.v("AppPlayApplication", "dataDir = " + GameSettings.getDataDir());
        } catch (PackageManager.NameNotFoundException e) {
            // getApplicationInfo throws before either setter, so both source path and data
            // directory stay unset, yet initialization continues below.
            Log.e("AppPlayApplication", "initGameSettings >> e = " + e.getLocalizedMessage());
        }
        IdDevice.init(app, idListener);
        ClientMethodCommonApi.init(createClientMethodSubject());
        Log.e("AppPlayApplication", "initGameSettings >> Finished! ");
    }

    public ClientMethodSubject createClientMethodSubject() {
        // The supported languages go in as text, e.g. "[ENGLISH, KOREAN]".
        return new UniverseClientMethodSubject(this, Arrays.toString(getSupportedLanguages()));
    }
}
