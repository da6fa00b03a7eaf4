/*
 * Checks the toast helper's short, long, icon and system toasts against Robolectric's record of
 * shown toasts. It also checks that the test log appears only while the static ENABLE_TEST flag is
 * on. Custom toasts are read through their layout's text and icon views, and the system toast
 * through its plain text.
 */
package com.evlatro.common.view.toast

import android.app.Application
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.evlatro.common.CommonManager
import com.evlatro.common.R
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ToastManagerTest {
    /**
     * Fetched when the test instance is built, which happens before setUp initialises the
     * application.
     */
    private val toasts = ToastManager.getInstance()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        CommonManager.instance.initApplication(app, app.packageName)
    }

    /**
     * Throws if the latest toast has no custom view, so call it only after a custom toast has been
     * shown.
     */
    private fun latestText(): CharSequence = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text).text

    @Test
    fun textIconAndSystemToastsShowTheirMessage() {
        toasts.showToast("short one")
        assertEquals("short one", latestText())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)

        toasts.showLongToast("long one")
        assertEquals("long one", latestText())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)

        toasts.showOkToast("done")
        assertEquals("done", latestText())
        assertNotNull(ShadowToast.getLatestToast().view!!.findViewById<ImageView>(R.id.icon).drawable)

        toasts.showSystemToast("plain")
        assertEquals("plain", ShadowToast.getTextOfLatestToast())
        // One toast is shown per call, four in all. Robolectric resets its toast record between
        // tests, so earlier tests do not add to this count.
        assertEquals(4, ShadowToast.shownToastCount())
    }

    @Test
    fun testLogShowsOnlyWhenTestToastsAreOn() {
        ToastManager.ENABLE_TEST = false
        toasts.showTestLog("hidden")
        // Drains the main looper so that a toast posted rather than shown at once would still be
        // counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, ShadowToast.shownToastCount())
        ToastManager.ENABLE_TEST = true
        try {
            toasts.showTestLog("visible")
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("visible", latestText())
        } finally {
            // The flag is static, so it is reset even when an assertion fails, keeping later tests
            // from running with it on.
            ToastManager.ENABLE_TEST = false
        }
    }
}
