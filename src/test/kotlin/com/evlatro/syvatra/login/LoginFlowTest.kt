/*
 * Runs whole login journeys on MainActivity against the account server of ServerTest. These cover
 * Google sign-in answered by the test, role creation, entering the game, the saved session on a
 * second start, name rules and a refused login. Activities are built with start and kept in
 * started; close only pauses and stops them, and after each test their EventBus registrations are
 * dropped. answerGoogle replies to the sign-in request the app starts with a built id token, so
 * the app receives a sign-in result the same way it would from the sign-in screen.
 */
package com.evlatro.syvatra.login

import account.AppConfig
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.evlatro.api.AppPlayBaseActivity
import com.evlatro.syvatra.MainActivity
import com.evlatro.syvatra.R
import com.evlatro.syvatra.ui.view.RandomNickNameView
import dialog.TipDialog
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import testsupport.ServerTest
import thirdlogin.GoogleLogin
import java.util.Base64

/** Login, role creation and the saved session, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest : ServerTest() {
    /**
     * Holds each controller built in a test, so closeActivities can unregister every activity and
     * close can find one by identity.
     */
    private val started = mutableListOf<ActivityController<MainActivity>>()

    /** Destroying MainActivity ends the process (ActivityManager.exitApp), so tests only stop it. */
    @After
    fun closeActivities() {
        // The default EventBus is a process-wide instance that outlives the test. Unregistering
        // keeps later tests' events from reaching these activities.
        started.forEach { EventBus.getDefault().unregister(it.get()) }
    }

    private fun close(activity: MainActivity) {
        // first throws if the activity was not built through start.
        started.first { it.get() === activity }.pause().stop()
    }

    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }.get()

    private fun nav(activity: MainActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.container_view) as NavHostFragment).navController

    private fun at(activity: MainActivity, destination: Int) = nav(activity).currentDestination?.id == destination

    /** Plays Google's sign-in: answers the app's request with an id token for [sub] and [audience]. */
    private fun answerGoogle(activity: MainActivity, sub: String, audience: String? = null) {
        // The sign-in request is the next activity MainActivity started for a result. Its action
        // and client id come from GoogleLogin's constants.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GoogleLogin.ACTION_SIGN_IN, request.intent.action)
        val clientId = request.intent.getStringExtra(GoogleLogin.EXTRA_CLIENT_ID)!!
        val encoder = Base64.getUrlEncoder().withoutPadding()
        // aud defaults to the client id the app sent, so the token matches the request. A
        // different audience makes it fail to match.
        val claims = """{"sub":"$sub","aud":"${audience ?: clientId}","name":"Player $sub"}"""
        // The token follows the JWT layout: header, claims and a literal signature, each encoded
        // as unpadded base64url and joined by dots.
        val token = listOf("""{"alg":"RS256"}""", claims, "signature")
            .joinToString(".") { encoder.encodeToString(it.toByteArray()) }
        // Delivers RESULT_OK with the token as the answer to the original request intent.
        shadowOf(activity).receiveResult(
            request.intent, Activity.RESULT_OK, Intent().putExtra(GoogleLogin.EXTRA_ID_TOKEN, token)
        )
    }

    private fun googleLogin(activity: MainActivity, sub: String, audience: String? = null) {
        waitUntil { at(activity, R.id.nav_login) }
        activity.findViewById<View>(R.id.login_google_button).performClick()
        answerGoogle(activity, sub, audience)
    }

    private fun tip(activity: MainActivity) = activity.findViewById<TextView>(R.id.tip_text).text.toString()

    private fun createRole(activity: MainActivity, name: String) {
        // Waits for both the role page and its nickname view, because the destination can change
        // before the view exists.
        waitUntil { at(activity, R.id.nav_role) && activity.findViewById<View>(R.id.nickname_view) != null }
        activity.findViewById<RandomNickNameView>(R.id.nickname_view).text = name
        activity.findViewById<View>(R.id.submit_button).performClick()
    }

    /** A new account's Google login and role, ending in the game. */
    private fun enterAsNewPlayer(activity: MainActivity, sub: String, name: String) {
        googleLogin(activity, sub)
        createRole(activity, name)
        waitUntil { at(activity, R.id.nav_lite) }
    }

    @Test
    fun googleLoginCreatesRoleEntersGameAndNextStartLogsInAgain() {
        val first = start()
        enterAsNewPlayer(first, "g-100", "Hero100")
        // The saved uin must be non-empty and equal to the uin the server holds for the saved
        // account id.
        val uin = AppConfig.getInstance().getUin()
        assertTrue(uin.isNotEmpty())
        assertEquals(uin, server.accounts.uinOf(AppConfig.getInstance().getAccountId()))
        // The session went to the engine (AnalyticsHolder.onLoginSuccess -> AppBootstrap.startSession).
        waitUntil { AppPlayBaseActivity.appPlayer?.getUserInfo("uin") == uin }
        assertEquals("google", AppPlayBaseActivity.appPlayer!!.getUserInfo("channel"))
        close(first)
        // A new process knows nothing but what was saved.
        AppConfig.getInstance().setAccount("", "", "", 0)

        val second = start()
        // The splash hides once start-up routing finishes. At that point the saved session must
        // already have led straight into the game.
        waitUntil { second.findViewById<View>(R.id.splash_image).visibility == View.GONE }
        assertTrue(at(second, R.id.nav_lite))
        assertEquals(uin, AppConfig.getInstance().getUin())
        waitUntil { AppPlayBaseActivity.appPlayer?.getUserInfo("uin") == uin }
    }

    @Test
    fun savedAccountWithoutRoleGetsRolePageOverLoginPage() {
        val first = start()
        googleLogin(first, "g-110")
        waitUntil { at(first, R.id.nav_role) }
        close(first)

        val second = start()
        waitUntil { at(second, R.id.nav_role) }
        @Suppress("DEPRECATION")
        second.onBackPressed()
        waitUntil { at(second, R.id.nav_login) }
    }

    @Test
    fun okOnTheEnterFailedDialogGivesTheLoginPageAndLoginEntersAgain() {
        val activity = start()
        enterAsNewPlayer(activity, "g-120", "Hero120")
        // A map the engine does not have: it answers that entering failed.
        activity.enterLite(hashMapOf("type" to "onlineGame", "data" to hashMapOf<String, Any>("mapId" to 0L)))
        waitUntil { ShadowDialog.getLatestDialog() is TipDialog }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tip_confirm).performClick()
        waitUntil { at(activity, R.id.nav_login) }

        googleLogin(activity, "g-120")
        waitUntil { at(activity, R.id.nav_lite) }
        // The same dialog is still the latest one and is closed, so entering again raised no new
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() === dialog && !dialog.isShowing)
    }

    @Test
    fun turningThePhoneKeepsTheAppAndPageAndTellsTheEngine() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }
        val activity = controller.get()
        enterAsNewPlayer(activity, "g-130", "Hero130")

        // Robolectric's configurationChange recreates the activity unless it handles the change
        // itself. The identity check below shows that the same activity was kept.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        waitUntil { true }
        assertTrue(controller.get() === activity && !activity.isFinishing && at(activity, R.id.nav_lite))
        // The engine's configuration reports landscape after the turn.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, AppPlayBaseActivity.appPlayer!!.engineConfiguration.orientation)
    }

    @Test
    fun rolePageShowsTheTipOfTheFirstBrokenRule() {
        val activity = start()
        googleLogin(activity, "g-200")
        // Each name breaks one rule: empty, 13 characters against the limit of 12, an @ sign, and
        // a word the sensitive check refuses. The first three tips carry a * prefix; the sensitive
        // one does not.
        createRole(activity, "")
        waitUntil { tip(activity) == "*" + activity.getString(R.string.illegal_name_empty) }
        createRole(activity, "abcdefghijklm")
        waitUntil { tip(activity) == "*" + activity.getString(R.string.illegal_name_count, 12) }
        createRole(activity, "ab@cd")
        waitUntil { tip(activity) == "*" + activity.getString(R.string.illegal_name) }
        createRole(activity, "TheAdmin")
        waitUntil { tip(activity) == activity.getString(R.string.illegal_name_sensitive) }
        assertTrue(at(activity, R.id.nav_role))
    }

    @Test
    fun aNameTheServerHoldsIsRefusedWithItsMessage() {
        val first = start()
        enterAsNewPlayer(first, "g-300", "Taken300")
        close(first)
        // Another account on this device: the saved session is someone else's.
        val second = start()
        waitUntil { second.findViewById<View>(R.id.splash_image).visibility == View.GONE }
        // The saved session would lead into the game, so the test moves to login itself before
        // signing in as another account.
        nav(second).navigate(R.id.nav_login)
        googleLogin(second, "g-301")
        // This name differs from the first account's Taken300 only in case and is still refused.
        createRole(second, "taken300")
        waitUntil { tip(second).contains("already taken") }
        assertTrue(at(second, R.id.nav_role))
    }

    @Test
    fun aRefusedLoginStaysOnTheLoginPageWithTheError() {
        val activity = start()
        // The mismatched audience ends in an error text containing 1001, and the page stays on
        // login.
        googleLogin(activity, "g-400", audience = "another-client")
        val error = activity.findViewById<TextView>(R.id.login_error_text)
        waitUntil { error.visibility == View.VISIBLE }
        assertTrue(error.text.contains("1001"))
        assertTrue(at(activity, R.id.nav_login))
    }
}
