/*
 * Runs the real MainActivity and its shared engine view under Robolectric and checks the bridge
 * between them: engine startup and lifecycle inside the lite page, ownership of the static engine
 * across hosts, map entry, game actions such as copy, shop, exit and language, and client calls
 * into crash reporting and billing. Engine messages reach the activity through LiteController, and
 * record registers there to log each message code before passing it on. Most tests begin with
 * startMain, which leaves the login page over the paused lite page, and pop back to nav_lite to
 * let the engine run.
 */
package com.evlatro.api

import android.content.ClipboardManager
import android.content.Intent
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.BillingClient
import com.evlatro.api.lite.bean.LiteMessageEvent
import com.evlatro.syvatra.MainActivity
import com.evlatro.syvatra.R
import com.evlatro.syvatra.ui.AppPlayFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dialog.TipDialog
import litecontrol.LiteController
import org.appplay.lib.AppPlayNatives
import org.appplay.lib.ClientMethodCommonApi
import org.appplay.lib.CommonNatives
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pay.PurchaseManager
import settings.GameSettings

/** Another host of the shared engine. */
class OtherEngineHost : AppPlayBaseActivity() {
    /**
     * Every callback is empty, so this host only supplies the engine, letting two instances share
     * one static engine without MainActivity's navigation.
     */
    override fun initContentView() {}
    override fun onLiteReady() {}
    override fun onLiteExit(str: String?) {}
    override fun onLiteRestartApp() {}
    override fun onLiteEnterFailed(type: Int, str: String?, sceneInfo: HashMap<String, Any>?) {}
    override fun onLiteShowShop(data: Any?) {}
    override fun onLiteCopyContent(str: String?) {}
}

@RunWith(RobolectricTestRunner::class)
class LiteBridgeTest : EngineTest() {

    /**
     * Finds the NavController of the NavHostFragment in container_view, whose destinations include
     * login, lite and shop.
     */
    private fun nav(activity: MainActivity) =
        NavHostFragment.findNavController(activity.supportFragmentManager.findFragmentById(R.id.container_view)!!)

    /** Records what LiteController delivers, handing on to the activity all but [keep]. */
    private fun record(activity: MainActivity, keep: Set<Int> = emptySet()): MutableList<LiteMessageEvent> {
        val events = mutableListOf<LiteMessageEvent>()
        // Recording happens before the keep check, so a kept code still appears in the list
        // although the activity never handles it.
        LiteController.getInstance().register(activity) { e ->
            events += e
            if (e.message !in keep) activity.onMessageEvent(e)
        }
        return events
    }

    @Test
    fun engineStartsInTheLitePageAndFollowsItsLifecycle() {
        // Stopping at resume lets the test inspect engine placement, focus and launch parameters
        // before any ready report.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
        val activity = controller.get()
        val player = AppPlayBaseActivity.appPlayer!!
        assertTrue(CommonNatives.sHasLoadedSoFiles && AppPlayNatives.m_bNativeInited)
        // The launch string joins source path, data dir, external cache dir and a fixed apiid with
        // & in that order; the same apiid is readable from the player.
        assertEquals("srcDir=${GameSettings.getSourcePath()}&dataDir=${GameSettings.getDataDir()}" +
                "&cacheDir=${activity.externalCacheDir!!.absolutePath}&apiid=120020100", activity.buildLaunchParams())
        assertEquals("120020100", player.getLaunchParam("apiid"))
        val lite = activity.supportFragmentManager.findFragmentById(R.id.container_view)!!
            .childFragmentManager.primaryNavigationFragment as AppPlayFragment
        // The engine view sits inside the lite fragment's view, found as the primary navigation
        // fragment of the container's child manager.
        assertSame(lite.view, player.parent)
        assertTrue(player.keepScreenOn && player.hasEngineFocus() && !player.isEnginePaused)
        // Not attached to a window yet: no ready, so entering is refused.
        assertNotEquals(activity.stateReady, activity.liteState)
        assertThrows(IllegalArgumentException::class.java) { activity.enterLite(hashMapOf()) }

        // Becoming visible attaches the window; idling then lets the ready report arrive and the
        // navigation to login run.
        controller.visible()
        idle()
        assertEquals(activity.stateReady, activity.liteState)
        // Ready shows the login page; the lite page is paused behind it.
        assertEquals(R.id.nav_login, nav(activity).currentDestination?.id)
        assertTrue(player.isEnginePaused && !player.hasEngineFocus())
        // Popping back to nav_lite, without removing it, resumes the engine.
        nav(activity).popBackStack(R.id.nav_lite, false)
        idle()
        assertFalse(player.isEnginePaused)
        // (Destroying MainActivity ends the process, so the lite page alone is removed.)
        lite.parentFragmentManager.beginTransaction().remove(lite).commitNow()
        assertTrue(player.isEngineDestroyed)
    }

    @Test
    fun aDestroyedHostLetsGoOfItsOwnEngineAndLeavesANewerOne() {
        // Both hosts ensure the engine in turn; the newer one is expected to hold the single
        // static appPlayer.
        val older = Robolectric.buildActivity(OtherEngineHost::class.java).create()
        older.get().ensureEngine()
        val newer = Robolectric.buildActivity(OtherEngineHost::class.java).create()
        val engine = newer.get().ensureEngine()!!
        // The older host's destroy must leave the engine the newer one holds; only the last
        // owner's destroy ends it and clears the static.
        older.destroy()
        assertSame(engine, AppPlayBaseActivity.appPlayer)
        assertFalse(engine.isEngineDestroyed)
        newer.destroy()
        assertTrue(engine.isEngineDestroyed)
        assertNull(AppPlayBaseActivity.appPlayer)
    }

    @Test
    fun enteringAMapPausesBehindTheLoginPageThenLoadsOnTheLitePage() {
        val (controller, _) = startMain()
        val activity = controller.get()
        val events = record(activity)
        // Entering while the login page covers the lite page yields only code 4; loading waits
        // until the lite page shows.
        activity.enterLite(hashMapOf("type" to "onlineGame", "data" to hashMapOf<String, Any>("mapId" to 42L)))
        idle()
        assertEquals(listOf(4), events.map { it.message })

        nav(activity).popBackStack(R.id.nav_lite, false)
        idle()
        // Once the lite page shows, five code 3 events and then code 5 arrive; index 5 is the last
        // code 3, carrying progress 100 and the map's loading text.
        assertEquals(listOf(4, 3, 3, 3, 3, 3, 5), events.map { it.message })
        val last = events[5].data as Map<*, *>
        assertEquals(100, last["progress"])
        assertEquals("Loading map 42", last["msg"])
    }

    @Test
    fun aMapThatDoesNotExistShowsTheEnginesMessage() {
        val (controller, _) = startMain()
        // mapId 0 is expected to fail in the engine, whose own message is shown in a TipDialog.
        controller.get().enterLite(hashMapOf("type" to "onlineGame", "data" to hashMapOf<String, Any>("mapId" to 0L)))
        idle()
        val dialog = ShadowDialog.getLatestDialog() as TipDialog
        assertTrue(dialog.isShowing)
        assertEquals("Map 0 does not exist", dialog.findViewById<android.widget.TextView>(R.id.tip_message)!!.text)
    }

    @Test
    fun theGamesActionsReachTheActivity() {
        val (controller, player) = startMain()
        val activity = controller.get()
        // Exit would end the process here, so it is only recorded.
        val events = record(activity, keep = setOf(7))

        // These three calls yield codes 9, 8 and 7 in call order; copying fills the clipboard and
        // the shop request navigates to nav_shop.
        player.copyText("room 1234")
        player.openShop(hashMapOf("tab" to 1))
        player.quit()
        idle()
        assertEquals(listOf(9, 8, 7), events.map { it.message })
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("room 1234", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(R.id.nav_shop, nav(activity).currentDestination?.id)
        // Back goes back from the shop; on the login page it sends the task home.
        @Suppress("DEPRECATION") activity.onBackPressed()
        idle()
        assertEquals(R.id.nav_login, nav(activity).currentDestination?.id)
        // The second back, on the login page, starts a home-category intent instead of finishing
        // the activity.
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))

        // The language in use: saved, no restart.
        player.changeLanguage(0)
        idle()
        // changeLanguage(0) gives code 10 with data 0 and leaves the activity running.
        assertEquals(10, events.last().message)
        assertEquals(0, events.last().data)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun engineClientCallsReachTheApp() {
        startMain()
        // The static client API calls are expected to set the Crashlytics user id and append the
        // log line.
        ClientMethodCommonApi.setFirebaseUserId("uin-77")
        ClientMethodCommonApi.setFirebaseLog("entered map 42")
        assertEquals("uin-77", FirebaseCrashlytics.getInstance().userId)
        assertEquals("entered map 42", FirebaseCrashlytics.getInstance().logs.last())

        // Billing connects once the player's uin is bound, as after a login.
        PurchaseManager.getInstance().bindUin("uin-77")
        // Billing is polled until connected after bindUin; pay then starts a purchase flow for the
        // product id, which is cancelled so no flow stays pending.
        waitUntil { BillingClient.isLatestConnected() }
        ClientMethodCommonApi.pay("diamond_60", 3)
        waitUntil { BillingClient.getPendingFlow() != null }
        assertEquals("diamond_60", BillingClient.getPendingFlow()!!.productId)
        BillingClient.cancelPendingFlow()
    }
}
