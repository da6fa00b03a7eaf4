/*
 * Launches MainActivity through Robolectric with native graphics and follows a new user to the
 * login page, recording each screen it passes. showScreen prints the visible view tree through
 * printTree and saves a PNG of the same root, giving both a text and an image trace. The test
 * waits for navigation to reach login and then requires the engine state to already be ready.
 */
package com.evlatro.syvatra

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testsupport.ServerTest
import java.io.File

/**
 * Starts the app as the launcher would (`mvn -B test -Dtest=StartTest`): MainApplication and
 * MainActivity from the manifest, the server stand-in running. Prints each screen it reaches and
 * writes a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : ServerTest() {

    @Test
    fun newUserReachesLoginPageWithEngineReady() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        showScreen(activity.window.decorView, "start")
        val nav = NavHostFragment.findNavController(
            activity.supportFragmentManager.findFragmentById(R.id.container_view)!!
        )
        waitUntil { nav.currentDestination?.id == R.id.nav_login }
        // No extra wait is made here: by the time login shows, the engine state must already equal
        // ready.
        assertEquals(activity.stateReady, activity.liteState)
        showScreen(activity.window.decorView, "login")
    }

    companion object {
        /** Prints the visible ids and texts of a screen and writes target/screens/NAME.png. */
        fun showScreen(root: View, name: String) {
            println("== screen: $name")
            printTree(root, "")
            // Before layout a root can measure 0, and createBitmap rejects a width or height of 0.
            // In that case 320 by 470 is used.
            val width = if (root.width > 0) root.width else 320
            val height = if (root.height > 0) root.height else 470
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/$name.png")
            // mkdirs creates target/screens and any missing parents. A directory that already
            // exists is left as it is.
            file.parentFile.mkdirs()
            // PNG is lossless, so the quality of 100 has no effect on the output.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   written ${file.absolutePath}")
        }

        private fun printTree(view: View, indent: String) {
            // Views that are invisible or gone are skipped, together with their whole subtrees.
            if (view.visibility != View.VISIBLE) return
            // An id with no resource entry makes getResourceEntryName throw. runCatching turns
            // that into a missing id instead of a failure.
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
            // A view with neither an id nor text is not printed, but its children still are, one
            // level deeper.
            if (id != null || text != null) {
                println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
            }
        }
    }
}
