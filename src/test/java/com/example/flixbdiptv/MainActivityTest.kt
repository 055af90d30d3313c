/*
 * Robolectric tests drive MainActivity through Remote, as a TV remote would, against a playlist
 * served from an HTTP server on a free local port. JUnit makes a fresh instance per test, so each
 * test has its own latch, server and remotes. The /list.m3u handler holds its answer until the
 * latch is counted down, so a test that launches first sees the loading screen, while one that
 * counts down first gets the playlist at once. tearDown then ends every launched activity and
 * stops the server.
 */
package com.example.flixbdiptv

import android.app.AlertDialog
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w2400dp-h1400dp")
class MainActivityTest {
    private val answer = CountDownLatch(1)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/list.m3u") { exchange ->
            answer.await(60, TimeUnit.SECONDS)
            // Length 0 asks for chunked encoding, so the body may be any size and ends when the
            // stream closes.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(PLAYLIST.toByteArray()) }
        }
        start()
    }

    private val remotes = mutableListOf<Remote>()

    // Activities left running stall the next test in the same run: end them before the reset.
    @After
    fun tearDown() {
        remotes.forEach { it.controller.pause().stop().destroy() }
        remotes.first().idle(100)
        server.stop(0)
    }

    private fun launch(path: String = "/list.m3u") = Remote("http://127.0.0.1:${server.address.port}$path").also { remotes += it }

    private fun Remote.rows() = screen().filter { it.endsWith(" ( CHANNELS )") }

    private fun Remote.search(text: String) {
        click("Search")
        command("type $text")
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(1000)
    }

    @Test
    fun startsFromTheLauncherWithHeaderSidebarAndLoaderUntilThePlaylistLoads() {
        val remote = launch()
        remote.idle(1000)
        val screen = remote.screen()
        assertEquals(listOf("Search", "> HOME", "LIVE TV", "MOVIE", "TV SERIES", "GENRE", "COUNTRY", "FAVOURITE", "MY ACCOUNT", "OTT TV"), screen)
        answer.countDown()
        remote.waitFor("ALL CHANNELS ( CHANNELS )")
        assertEquals(ALL_ROWS, remote.rows())
        // A repeated entry shows once; a channel without group-title is in All Channels only.
        assertEquals(listOf("Action One", "Cartoon Hour", "Evening News", "Family Drama", "Plain Channel"), remote.screen().drop(11).take(5))
    }

    @Test
    fun menuViewsShowTheirRowsAndHideTheSidebar() {
        answer.countDown()
        val remote = launch()
        remote.waitFor("ALL CHANNELS ( CHANNELS )")
        for ((item, rows) in listOf("MOVIE" to listOf("MOVIES ( CHANNELS )"), "TV SERIES" to listOf("KIDS TV ( CHANNELS )", "DRAMA SERIES ( CHANNELS )"),
            "GENRE" to ALL_ROWS.drop(1), "COUNTRY" to ALL_ROWS)) {
            // Opening a view hides the sidebar, so back brings HOME back before the next item is
            // clicked; the first item needs none.
            if (remote.screen().none { it.endsWith("HOME") }) remote.command("back")
            remote.click(item)
            assertEquals(item, rows, remote.rows())
            assertFalse(remote.screen().any { it.endsWith("HOME") })
        }
    }

    @Test
    fun aFailingPlaylistEndsInNoChannels() {
        // No countDown is needed: /missing.m3u matches no server context, so the JDK server
        // answers 404 at once.
        assertTrue("Sorry, no channels found" in launch("/missing.m3u").waitFor("Sorry"))
    }

    @Test
    fun longPressTogglesAFavouriteThatOutlivesTheActivity() {
        answer.countDown()
        val remote = launch()
        remote.waitFor("ALL CHANNELS ( CHANNELS )")
        // Two rights move focus from the sidebar onto the first channel and hide the sidebar; the
        // long press marks it favourite, and left shows the sidebar again.
        remote.command("right")
        remote.command("right")
        assertTrue("> Action One" in remote.screen())
        assertFalse("HOME" in remote.screen())
        remote.command("hold")
        assertTrue("> Action One ★ FAVOURITE" in remote.screen())
        remote.command("left")
        assertTrue("> HOME" in remote.screen())

        // A second activity must still list the favourite; unmarking the only one leaves the
        // favourites view empty.
        val again = launch()
        again.waitFor("ALL CHANNELS ( CHANNELS )")
        again.click("FAVOURITE")
        assertEquals(listOf("MY FAVORITES ( CHANNELS )"), again.rows())
        again.command("right")
        again.command("right")
        again.command("hold")
        assertEquals(listOf("OTT TV", "Sorry, no channels found"), again.screen())
    }

    @Test
    fun searchIgnoresCaseAndBackUnwindsEachLayerThenExits() {
        answer.countDown()
        val remote = launch()
        remote.waitFor("ALL CHANNELS ( CHANNELS )")
        remote.click("MOVIE")
        remote.command("back")
        remote.search("EVENING")
        assertEquals(listOf("OTT TV", "SEARCH RESULTS ( CHANNELS )", "Evening News"), remote.screen())
        // The backs unwind in turn: results to sidebar, sidebar to the MOVIE view opened earlier,
        // MOVIE to home, home to the exit toast, and a second back during the toast exits.
        remote.command("back")
        assertTrue("> HOME" in remote.screen())
        remote.command("back")
        assertEquals(listOf("MOVIES ( CHANNELS )"), remote.rows())
        remote.command("back")
        assertEquals(ALL_ROWS, remote.rows())
        remote.command("back")
        assertTrue("Press BACK again to exit" in remote.screen())
        remote.command("back")
        assertTrue(remote.controller.get().isFinishing)
    }

    @Test
    fun emptySearchKeepsTheViewAndTheToastHidesThenShowsAgain() {
        answer.countDown()
        val remote = launch()
        remote.waitFor("ALL CHANNELS ( CHANNELS )")
        remote.search("")
        assertEquals(ALL_ROWS, remote.rows())
        remote.command("back")
        remote.command("back")
        assertTrue("Press BACK again to exit" in remote.screen())
        // 1100 ms of looper time hides the toast, while Thread.sleep passes 2 s of real time only;
        // back must then show the toast again, not finish.
        remote.idle(1100)
        assertFalse("Press BACK again to exit" in remote.screen())
        Thread.sleep(2000)
        remote.command("back")
        assertTrue("Press BACK again to exit" in remote.screen())
        assertFalse(remote.controller.get().isFinishing)
    }

    companion object {
        val ALL_ROWS = listOf("ALL CHANNELS ( CHANNELS )", "MOVIES ( CHANNELS )", "KIDS TV ( CHANNELS )", "NEWS ( CHANNELS )", "DRAMA SERIES ( CHANNELS )")
        /**
         * The quoted tvg-name holds a comma, yet the expected name is Action One, so the name must
         * start after the comma that ends the attributes.
         */
        const val PLAYLIST = """#EXTM3U
#EXTINF:-1 tvg-name="One, first" group-title="Movies",Action One
http://127.0.0.1/1
#EXTINF:-1 group-title="Kids TV",Cartoon Hour
http://127.0.0.1/2
#EXTINF:-1 group-title="Movies",Action One
http://127.0.0.1/1
#EXTINF:-1 group-title="News",Evening News
http://127.0.0.1/3
#EXTINF:-1 group-title="Drama Series",Family Drama
http://127.0.0.1/4
#EXTINF:-1,Plain Channel
http://127.0.0.1/5
"""
    }
}
