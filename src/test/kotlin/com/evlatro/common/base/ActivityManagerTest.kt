/*
 * Checks the shared ActivityManager singleton: its list of activities and the jumps it starts from
 * that list, foreground and background reports from lifecycle callbacks, exiting when the home
 * page is destroyed, the chained uncaught-exception handler, and restart. Because the singleton
 * outlives each test, the before-hook zeroes its private start counter by reflection and the
 * after-hook empties its list and clears the interface. Paths that end the process run inside
 * exitStatusOf, which turns the exit into a caught exception and returns the status.
 */
package com.evlatro.common.base

import android.app.Activity
import android.app.Application
import android.content.*
import android.os.Bundle
import com.evlatro.common.CommonManager
import com.evlatro.common.ICommonInterface
import com.evlatro.common.base.listener.IActivityInterface
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityManagerTest {
    class PageA : Activity()
    class PageB : Activity()
    class HomePage : Activity()

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val manager = ActivityManager.getInstance()
    private val calls = mutableListOf<String>()
    /**
     * Records only the exit, foreground and background callbacks; registerMainActivity names
     * HomePage as the page whose destruction ends the app.
     */
    private val callbacks = object : IActivityInterface {
        override fun registerMainActivity() = "HomePage"
        override fun attachBaseContext(newBase: Context) = newBase
        override fun onExitAppBefore() { calls += "exitBefore" }
        override fun onCreate(module: String, bundle: Bundle?) {}
        override fun onAppForeground() { calls += "foreground" }
        override fun onAppBackground() { calls += "background" }
        override fun action(from: Context?, target: Class<*>?) {}
    }

    private fun <T : Activity> page(type: Class<T>): T = Robolectric.buildActivity(type).create().get()

    /** Runs [block], which ends the process, and returns the exit status it asked for. */
    private fun exitStatusOf(block: () -> Unit): Int? {
        var status: Int? = null
        val previous = System.getSecurityManager()
        // Both permission checks allow everything, so only checkExit interferes; throwing there
        // stops the exit after the code is recorded.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(code: Int) { status = code; throw SecurityException("exit") }
        })
        // Every throwable is swallowed, since the SecurityException surfaces from inside the
        // block, and the previous manager is restored even then.
        try { block() } catch (expected: Throwable) { } finally { System.setSecurityManager(previous) }
        return status
    }

    @Before
    fun balanceStartCount() {
        // other test classes leave activities started in this shared singleton
        ActivityManager::class.java.getDeclaredField("startedCount").apply { isAccessible = true }.setInt(manager, 0)
    }

    @After
    fun clear() {
        // Removing the last activity shrinks the list until none is left.
        while (manager.lastActivity != null) manager.removeActivity(manager.lastActivity!!)
        ActivityManager.setInterface(null)
    }

    @Test
    fun putKeepsNewestLastAndJumpsOncePerRecordedInstance() {
        val a = page(PageA::class.java)
        val b = page(PageB::class.java)
        // Putting a twice leaves it newest; with nothing yet recorded through putInstanceActivity,
        // no jump starts.
        listOf(a, b, a).forEach(manager::putActivity)
        assertSame(a, manager.lastActivity)
        val target = page(PageB::class.java)
        manager.checkActivityJump(target)
        assertNull(shadowOf(target).nextStartedActivity)

        val recorded = page(PageA::class.java)
        // The same instance recorded twice still gives a single jump: the second check starts
        // nothing.
        repeat(2) { manager.putInstanceActivity(recorded) }
        repeat(2) { manager.checkActivityJump(target) }
        val jump = shadowOf(target).nextStartedActivity
        assertEquals(PageA::class.java.name, jump.component!!.className)
        // The jump targets the recorded page's class and carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue(jump.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertNull(shadowOf(target).nextStartedActivity)

        manager.putInstanceActivity(b) // [b, a]: the second newest is b
        // Jumping to the previous page succeeds once; a repeat or a null caller returns false.
        assertTrue(manager.checkActivityJumpPrevious(a))
        assertEquals(PageB::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertFalse(manager.checkActivityJumpPrevious(a))
        assertFalse(manager.checkActivityJumpPrevious(null))
    }

    @Test
    fun balancedStartStopReportForegroundOnceAndDestroyingHomeExits() {
        // Two starts and two stops give one foreground and one background call, so only the first
        // start and the last stop are reported.
        manager.initActivityLifecycle(app, callbacks)
        val first = Robolectric.buildActivity(PageA::class.java).create().start()
        val second = Robolectric.buildActivity(PageB::class.java).create().start().resume()
        // curActivity follows the resumed activity and is cleared when it is destroyed.
        assertSame(second.get(), manager.curActivity)
        second.pause().stop()
        first.stop()
        assertEquals(listOf("foreground", "background"), calls)
        second.destroy()
        assertNull(manager.curActivity)

        val home = Robolectric.buildActivity(HomePage::class.java).create()
        manager.putActivity(home.get())
        // HomePage matches registerMainActivity, so its destroy calls onExitAppBefore, empties the
        // list and exits with status 0.
        assertEquals(0, exitStatusOf { home.destroy() })
        assertEquals("exitBefore", calls.last())
        assertNull(manager.lastActivity)
    }

    @Test
    fun theCommonUncaughtHandlerHandsOnToTheOneBeforeIt() {
        val jvmDefault = Thread.getDefaultUncaughtExceptionHandler()
        val seen = mutableListOf<Throwable>()
        // The handler set before initCommonSDK must still receive the exception passed to the
        // common handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
        try {
            CommonManager.instance.initApplication(app, app.packageName).initCommonSDK(object : ICommonInterface {
                override fun enableTestToast() = false
                override fun enableDefaultUncaughtException() = true
                override fun enableNetwork() = false
            })
            val boom = RuntimeException("boom")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
            assertEquals(listOf(boom), seen)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(jvmDefault)
        }
    }

    @Test
    fun restartStartsTheLaunchIntentThenExits() {
        ActivityManager.setInterface(callbacks)
        CommonManager.instance.initApplication(app, "no.such.package")
        // A package name with no launch intent makes restart return false without exiting.
        assertFalse(manager.restartApp())
        val pm = app.packageManager
        // Registers a launcher activity only when the test app has none, so the launch intent
        // below is never null.
        if (pm.getLaunchIntentForPackage(app.packageName) == null) {
            val launcher = ComponentName(app, HomePage::class.java)
            shadowOf(pm).addActivityIfNotPresent(launcher)
            shadowOf(pm).addIntentFilterForActivity(launcher,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val launch = pm.getLaunchIntentForPackage(app.packageName)!!
        CommonManager.instance.initApplication(app, app.packageName)
        assertEquals(0, exitStatusOf { manager.restartApp() })
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(launch.component, restart.component)
        // The restart intent targets the launch component with FLAG_ACTIVITY_CLEAR_TASK, and
        // onExitAppBefore runs exactly once before the exit with status 0.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(listOf("exitBefore"), calls)
    }
}
