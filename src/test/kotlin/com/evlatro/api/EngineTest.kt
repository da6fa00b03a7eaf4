package com.evlatro.api

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.pm.ConfigurationInfo
import android.os.Bundle
import android.os.Looper
import com.evlatro.syvatra.MainActivity
import com.zentelio.player.AppPlayer
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testsupport.ServerTest

/**
 * Base of the engine tests: Robolectric's device reports no OpenGL ES, so every activity is given
 * a device with GLES 2 (as phones have) before it is created; then the engine view can start.
 */
abstract class EngineTest : ServerTest() {

    @Before
    fun deviceWithGles2() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
                val am = activity.getSystemService(ActivityManager::class.java)
                shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** MainActivity started and shown; the engine has reported ready (the app shows its login page). */
    fun startMain(): Pair<ActivityController<MainActivity>, AppPlayer> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller to AppPlayBaseActivity.appPlayer!!
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
