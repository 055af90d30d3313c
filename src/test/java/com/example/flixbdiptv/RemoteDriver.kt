/*
 * Runs as one JUnit test that takes the playlist URL from the playlist_url system property. It
 * shows the screen once a row title appears, then runs each stdin line as a command until a "quit"
 * line or end of input, stopping early once the activity is finishing. The image is the activity
 * window drawn with native graphics, any showing dialog centred over it.
 */
package com.example.flixbdiptv

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The start command's host: runs MainActivity under Robolectric, reads the remote's commands from
// standard input, one a line, and after each prints the screen and writes screen.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class RemoteDriver {
    @Test
    fun run() {
        val remote = Remote(System.getProperty("playlist_url"))
        show(remote, remote.waitFor(" ( CHANNELS )"))
        for (line in generateSequence(::readLine).map { it.trim() }.takeWhile { it != "quit" }) {
            remote.command(line)
            if (remote.controller.get().isFinishing) return println("The app has finished.")
            show(remote, remote.screen())
        }
    }

    private fun show(remote: Remote, screen: List<String>) {
        println(screen.joinToString("\n", postfix = "\n----"))
        val decor = remote.controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        remote.dialog?.window?.decorView?.let {
            // This offsets by half the size difference: a 400 px wide dialog on a 1920 px window
            // starts at x = 760.
            canvas.translate((decor.width - it.width) / 2f, (decor.height - it.height) / 2f)
            it.draw(canvas)
        }
        File("screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
