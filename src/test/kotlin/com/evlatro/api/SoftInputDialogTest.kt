/*
 * Drives the engine's text entry through AppPlayer.showSoftInput and checks what the player hears
 * back. open shows the entry with initial text ab and the given type, limit, hidden and dismiss
 * settings; the finder helpers search the dialog's views, and reports turns the player's recorded
 * reports into text|n|flag strings. The tests type, then confirm with OK, back or the done action,
 * and expect a progress report with 0 followed by a final one with 1.
 */
package com.evlatro.api

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import com.zentelio.player.AppPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine opens its text entry (SoftInputDialog) and hears what is typed. */
@RunWith(RobolectricTestRunner::class)
class SoftInputDialogTest : EngineTest() {

    private fun open(player: AppPlayer, inputType: Int = 0, charLimit: Int = 0, hidden: Boolean = false, dismissType: Int = 0) {
        // Only input type, char limit, hidden flag and dismiss type vary; the initial text, the
        // name and the other flags stay fixed, and idling lets the entry show.
        player.showSoftInput("ab", inputType, false, false, false, false, "name", charLimit, 0, hidden, dismissType)
        idle()
    }

    private fun reports(player: AppPlayer) = player.softInputReports.map { it.toString() }

    private fun field(player: AppPlayer): EditText {
        val dialog = player.softInputDialog!!
        return findEdit(dialog.window!!.decorView)!!
    }

    /**
     * Depth-first search in child order that returns the first EditText.
     */
    private fun findEdit(v: View): EditText? = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun typingReportsProgressAndOkReportsTheFinalString() {
        val (_, player) = startMain()
        open(player, charLimit = 5)
        val edit = field(player)
        assertTrue(player.softInputDialog!!.isShowing)
        assertEquals("ab", edit.text.toString())

        // With charLimit 5, the eight typed characters are cut to abcde in both reports.
        edit.setText("abcdefgh")
        edit.setSelection(1, 3)
        // Selecting from 1 to 3 is expected to appear as 1, 2 in softInputSelection.
        assertArrayEquals(intArrayOf(1, 2), player.softInputSelection)
        // The first Button found in the dialog acts as confirm; after the click the player drops
        // its dialog reference.
        findButton(player.softInputDialog!!.window!!.decorView)!!.performClick()
        idle()
        assertEquals(listOf("abcde|0|false", "abcde|1|false"), reports(player))
        assertNull(player.softInputDialog)
    }

    private fun findButton(v: View): Button? = when (v) {
        is Button -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findButton(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun emojiAndChineseAreFilteredAndBackCancelsByDismissType() {
        val (_, player) = startMain()
        // Input type 1 rejects both emoji and Chinese, so only c is added to ab.
        open(player, inputType = 1, dismissType = 1)
        val edit = field(player)
        edit.text.append("\uD83D\uDE00")
        edit.text.append("中")
        edit.text.append("c")
        assertEquals("abc", edit.text.toString())
        // With dismissType 1, back counts as a cancel, so the final report carries true.
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        assertEquals(listOf("abc|0|false", "abc|1|true"), reports(player))

        // Type 0 allows Chinese; back is then no cancel.
        open(player, inputType = 0, dismissType = 0)
        // Each field call searches the dialog that was just opened.
        field(player).text.append("中")
        field(player).onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("ab中|1|false", reports(player).last())
    }

    @Test
    fun hiddenFieldLivesInTheActivityAndDoneReportsIt() {
        // The hidden field is added to the activity's content view rather than a dialog and is
        // removed once done is reported.
        val (controller, player) = startMain()
        open(player, hidden = true)
        val content = controller.get().findViewById<android.view.ViewGroup>(android.R.id.content)
        // The hidden field's fixed id (SoftInputDialog.id.inputView).
        val edit = content.findViewById<EditText>(0x3F050003)
        assertNotNull(edit)
        edit.text.append("z")
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertEquals(listOf("abz|0|false", "abz|1|false"), reports(player))
        assertNull(content.findViewById<EditText>(0x3F050003))
        assertFalse(player.softInputDialog?.isShowing ?: false)
    }
}
