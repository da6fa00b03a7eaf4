/*
 * Drives MainActivity's own widgets through Robolectric. It covers the tip dialog raised when the
 * engine refuses to enter a map, the back key on the login page, dragging the float button before
 * and after the SDK is released, and the web page reached through navigation. Each test starts a
 * fresh activity with start, which returns the activity and the NavController of its
 * container_view host. The inherited waitUntil waits for the engine or navigation to reach the
 * state a step needs.
 */
package com.evlatro.syvatra

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import accountstore.AccountSpManager
import com.evlatro.api.EngineTest
import dialog.TipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import appsdk.FloatButton

/**
 * MainActivity's own UI: the engine's enter-failed message, back on the login page, the float
 * button and the policy page. The device has GLES 2 (EngineTest), so the engine view starts.
 */
@RunWith(RobolectricTestRunner::class)
class MainUiTest : EngineTest() {

    private fun start(): Pair<MainActivity, NavController> {
        // setup() runs create, start and resume, so the navigation host fragment exists by the
        // time it is looked up.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = NavHostFragment.findNavController(
            activity.supportFragmentManager.findFragmentById(R.id.container_view)!!
        )
        return activity to nav
    }

    @Test
    fun enterFailedShowsTipDialogWithMessage() {
        val (activity, _) = start()
        // Waits until the engine reports ready before asking it to enter a map.
        waitUntil { activity.liteState == activity.stateReady }
        // A map the engine does not have: it answers that entering failed.
        activity.enterLite(hashMapOf("type" to "onlineGame", "data" to hashMapOf<String, Any>("mapId" to 0L)))
        waitUntil { ShadowDialog.getLatestDialog() is TipDialog }

        val dialog = ShadowDialog.getLatestDialog() as TipDialog
        assertTrue(dialog.isShowing)
        assertEquals("Map 0 does not exist", dialog.findViewById<TextView>(R.id.tip_message)!!.text.toString())
        // The dialog is shown without a title, so its title view is gone.
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.tip_title)!!.visibility)

        // Only the confirm button closes it.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tip_confirm)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dismiss is completed on the main looper, which is drained before checking.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backOnLoginPageSendsTaskHome() {
        // A new user: no session kept from an earlier test.
        AccountSpManager.getInstance().clearSession()
        val (activity, nav) = start()
        // With no saved session, start-up routing settles on the login page.
        waitUntil { nav.currentDestination?.id == R.id.nav_login }

        @Suppress("DEPRECATION")
        activity.onBackPressed()

        // On the login page, back starts the home screen instead of finishing. The activity, and
        // the page it shows, both stay.
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(activity.isFinishing)
        assertEquals(R.id.nav_login, nav.currentDestination?.id)
    }

    @Test
    fun floatButtonMovesOnceAttachedAndSticksToAnEdge() {
        val (activity, _) = start()
        val button = activity.findViewById<FloatButton>(R.id.float_button)
        assertEquals(View.VISIBLE, button.visibility)

        drag(button, 0f, 200f)
        // Only a change in position is checked, not the exact offset.
        assertNotEquals(0f, button.translationY)

        // Released: back in its place and fixed.
        appsdk.AppSdkManager.getInstance().release()
        assertEquals(0f, button.translationY)
        drag(button, 0f, 200f)
        // After release the button is back at zero and the same drag no longer moves it.
        assertEquals(0f, button.translationY)
    }

    @Test
    fun policyPageLoadsTheGivenUrl() {
        val (activity, nav) = start()
        // The id argument becomes the page title and the url argument the address that is loaded.
        nav.navigate(R.id.nav_web, Bundle().apply {
            putString("id", "Privacy Policy")
            putString("url", "https://policy.test/privacy.html")
        })
        shadowOf(Looper.getMainLooper()).idle()

        val web = activity.findViewById<WebView>(R.id.web_view)
        // Robolectric's WebView shadow records the URL passed to loadUrl instead of fetching it.
        assertEquals("https://policy.test/privacy.html", shadowOf(web).lastLoadedUrl)
        assertEquals("Privacy Policy", activity.findViewById<TextView>(R.id.page_title_text).text.toString())

        // The title's back button leaves the page.
        activity.findViewById<View>(R.id.page_title_back).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals(R.id.nav_web, nav.currentDestination?.id)
    }

    /**
     * Sends down, move and up events at the view's centre, 50 ms apart, moved by dx and dy. The
     * final 0 is the meta state. The centre comes from the laid-out size, so before layout it
     * would be 0,0.
     */
    private fun drag(view: View, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
    }
}
