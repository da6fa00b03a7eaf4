/*
 * Application subclass that gives AppPlayApplication its supported languages, device key,
 * advertising id and app id. It starts AppBootstrap after the base onCreate and forwards
 * memory-pressure callbacks to ImageHelper.
 */
package com.evlatro.syvatra

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.evlatro.api.AppPlayApplication
import com.evlatro.common.image.ImageHelper
import com.evlatro.common.util.DLog
import app.startup.AppBootstrap
import locale.LocaleManager
import locale.Language
import app.AppEnvironment

class MainApplication: AppPlayApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // The app locale becomes the process default after super.attachBaseContext.
        LocaleManager.getInstance().setLocale(base)
    }

    /**
     * 支持的语言
     */
    override fun getSupportedLanguages(): Array<Language> {
        // Offers four languages in this order.
        return arrayOf(Language.ENGLISH, Language.CHINESE_TRADITIONAL, Language.JAPANESE, Language.KOREAN)
    }

    override fun getDeviceKey(): String {
        // Uses the last device key; last() throws NoSuchElementException when the list is empty.
        return AppEnvironment.getDeviceKeys().last().toString()
    }

    override fun getAdId(): String {
        // The Play services advertising-id call blocks and throws if made on the main thread, so
        // callers must invoke this off it; a null id becomes "".
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this)
        return adInfo.id ?: ""
    }

    override fun getAppId(): Int = 120020100

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate so the base application finishes its own setup first.
        AppBootstrap.getInstance().init(this)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        DLog.e("ActivityManager", "内存严重不足了，已经没有后台进程了！！")
        ImageHelper.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Passes the trim level to ImageHelper unchanged.
        ImageHelper.onTrimMemory(level)
    }

}
