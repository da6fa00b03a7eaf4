/*
 * Checks two ResourceHelper calls after CommonManager is given the application: the main-process
 * check, and copying text to the clipboard with a result object that reports success or a code.
 */
package com.evlatro.common

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.evlatro.common.util.ResourceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourceHelperTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun copiesToTheClipboardAndKnowsTheMainProcess() {
        CommonManager.getInstance().initApplication(app, false)
        assertTrue(ResourceHelper.isMainProcess())

        // A success result must match the text actually on the system clipboard.
        val result = ResourceHelper.setClipboardContent("room 42")
        assertTrue(result.isSuccess)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("room 42", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Copying null is expected to return a failed result with code -1 rather than throw.
        val failed = ResourceHelper.setClipboardContent(null)
        assertFalse(failed.isSuccess)
        assertEquals(-1, failed.code)
    }
}
