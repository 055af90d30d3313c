/*
 * Drives MainActivity through its real window input path and reads back what it shows, for the
 * tests and for RemoteDriver. Time moves only when idle runs, and command, click and waitFor each
 * call it, so timers and animations advance in 16 ms frames. screen reads the top window: the
 * showing AlertDialog's TextViews if there is one, otherwise the activity's merged Compose
 * semantics tree; click searches that same window, so it needs a Compose window on top.
 */
package com.example.flixbdiptv

import android.os.Looper
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowViewRootImpl
import java.time.Duration

// Plays the TV remote on MainActivity, started under Robolectric as a TV launcher starts it, and
// reads the top window's texts, the focused one marked "> ".
class Remote(playlistUrl: String) {
    init {
        // With touch mode off, views take and show focus as under a d-pad.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        // Frames wait for the clock, so the loader's endless animation can't keep the looper busy.
        ShadowChoreographer.setPaused(true)
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The package needs a leanback launcher activity, or the intent is null and !! throws.
     */
    private val launch = app.packageManager.getLeanbackLaunchIntentForPackage(app.packageName)!!.putExtra("playlist_url", playlistUrl)
    val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
    init { idle(100) }
    /**
     * Only the latest dialog counts, and only while it is showing; a dismissed one gives null.
     */
    val dialog get() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
    private val top: View get() = dialog?.window?.decorView ?: controller.get().window.decorView

    // Time passes a frame at a time, as on a device.
    fun idle(ms: Long) = repeat((ms / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    // Lets the main looper and the playlist's own thread run until the text shows, or gives up.
    fun waitFor(text: String): List<String> {
        // Each try sleeps 20 ms of real time for the loading thread and idles 96 ms; once the text
        // is seen, a further 992 ms let the screen settle.
        repeat(100) { if (screen().any { text in it }) { idle(1000); return screen() }; Thread.sleep(20); idle(100) }
        return screen()
    }

    fun command(line: String) {
        val arg = line.substringAfter(' ')
        when (line.substringBefore(' ')) {
            "up" -> key(KeyEvent.KEYCODE_DPAD_UP)
            "down" -> key(KeyEvent.KEYCODE_DPAD_DOWN)
            "left" -> key(KeyEvent.KEYCODE_DPAD_LEFT)
            "right" -> key(KeyEvent.KEYCODE_DPAD_RIGHT)
            "enter" -> key(KeyEvent.KEYCODE_DPAD_CENTER)
            "hold" -> key(KeyEvent.KEYCODE_DPAD_CENTER, ViewConfiguration.getLongPressTimeout() + 100L)
            "back" -> key(KeyEvent.KEYCODE_BACK)
            "type" -> KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(arg.toCharArray()).forEach(::send)
            else -> println("unknown command: $line (up, down, left, right, enter, hold, back, type TEXT, quit)")
        }
        idle(1000)
    }

    private fun key(code: Int, holdMs: Long = 0) {
        val time = SystemClock.uptimeMillis()
        send(KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0))
        idle(holdMs)
        send(KeyEvent(time, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0))
    }

    // Keys go through the window's input pipeline, which drops them while it has no window focus.
    private fun send(event: KeyEvent) {
        val root = top.viewRootImpl
        if (!top.hasWindowFocus()) Shadow.extract<ShadowViewRootImpl>(root).callWindowFocusChanged(true)
        root.dispatchInputEvent(event)
    }

    fun screen(): List<String> {
        // An empty TextView shows its hint in brackets, so an empty field hinted Search reads
        // "[Search]", and one with no hint reads "[]".
        dialog?.let { return views(it.window!!.decorView).filterIsInstance<TextView>().filter { it.isShown }.map { mark(it.isFocused, it.text.ifEmpty { "[${it.hint ?: ""}]" }) } }
        return nodes().mapNotNull { node -> node.text()?.let { mark(node.config.getOrNull(SemanticsProperties.Focused) == true, it) } }
    }

    fun click(text: String) {
        nodes().first { it.text() == text }.config[SemanticsActions.OnClick].action!!()
        idle(1000)
    }

    /**
     * Layout runs first so the tree matches the latest state; merging folds a clickable's child
     * texts into one node.
     */
    private fun nodes() = (views(top).first { it is RootForTest } as RootForTest).run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /**
     * Text parts join with spaces; the content description is used only when the node has no Text.
     */
    private fun SemanticsNode.text() = (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: config.getOrNull(SemanticsProperties.ContentDescription))?.joinToString(" ")

    private fun mark(focused: Boolean, text: CharSequence) = if (focused) "> $text" else "$text"

    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}
