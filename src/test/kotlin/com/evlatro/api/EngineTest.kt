package com.evlatro.api

import android.os.Looper
import com.evlatro.syvatra.MainActivity
import com.zentelio.player.AppPlayer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testsupport.ServerTest

/**
 * Base of the engine tests (ServerTest gives the device GLES 2, so the engine view can start).
 */
abstract class EngineTest : ServerTest() {

    /** MainActivity started and shown; the engine has reported ready (the app shows its login page). */
    fun startMain(): Pair<ActivityController<MainActivity>, AppPlayer> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller to AppPlayBaseActivity.appPlayer!!
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
