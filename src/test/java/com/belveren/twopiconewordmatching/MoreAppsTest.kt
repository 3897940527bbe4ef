/*
 * Robolectric tests of the more-apps screen. openMoreApps builds the screen from an intent and
 * waits for its loader. withFeed runs a local HTTP server at the host and port of more_apps_url,
 * so the online path reads files from disk. Results are checked through the apps list, the grid's
 * children and started intents.
 */
package com.belveren.twopiconewordmatching

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import app.dialogs.MoreAppsLoader
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MoreAppsTest {
    private val feedUrl get() = URL(RuntimeEnvironment.getApplication().getString(R.string.more_apps_url))

    /** Opens the screen and waits until its loader has put count apps into the grid. */
    private fun openMoreApps(offline: Boolean, count: Int): MoreApplicationsDialogue {
        val intent = Intent(RuntimeEnvironment.getApplication(), MoreApplicationsDialogue::class.java).putExtra("OFFLINE", offline)
        val screen = Robolectric.buildActivity(MoreApplicationsDialogue::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 5000
        // Work posted to the main looper, such as icon results, runs only when the looper is
        // idled. The loop sleeps and idles until count cells exist or 5 s pass, then returns
        // either way.
        while (screen.gridView.childCount < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return screen
    }

    /** The feed's stand-in: serves stubs/moreapps-feed at the address of the more_apps_url setting. */
    private fun <T> withFeed(run: () -> T): T {
        // more_apps_url must name a port. URL.port is -1 without one, and InetSocketAddress
        // rejects that.
        val server = HttpServer.create(InetSocketAddress(feedUrl.host, feedUrl.port), 0)
        // Each request path is read as a file below stubs/moreapps-feed, relative to the working
        // directory.
        server.createContext("/") { exchange ->
            val file = File("stubs/moreapps-feed", exchange.requestURI.path)
            val body = file.readBytes()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            return run()
        } finally {
            // The server is stopped in finally, so the port is free for the next test even when
            // run throws.
            server.stop(0)
        }
    }

    @Test
    fun backOnTheMenuOpensMoreAppsWhoseExitClosesTheMenu() {
        val menu = Robolectric.buildActivity(MainMenu::class.java).setup().get()
        menu.onBackPressed()
        // Robolectric records the activity the menu started for a result instead of starting it.
        // The test therefore builds its own screens and hands their results back with
        // receiveResult.
        val opened = shadowOf(menu).peekNextStartedActivityForResult().intent
        assertEquals(MoreApplicationsDialogue::class.java.name, opened.component!!.className)
        assertFalse(opened.getBooleanExtra("OFFLINE", true))

        val screen = openMoreApps(offline = true, count = 3)
        screen.findViewById<Button>(R.id.btnBack).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        shadowOf(menu).receiveResult(opened, shadowOf(screen).resultCode, null)
        assertFalse(menu.isFinishing)

        val again = openMoreApps(offline = true, count = 3)
        again.findViewById<Button>(R.id.btnExitApp).performClick()
        assertTrue(again.isFinishing)
        shadowOf(menu).receiveResult(opened, shadowOf(again).resultCode, null)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun offlineShowsTheBundledAppsAndATapOpensTheStorePage() {
        val screen = openMoreApps(offline = true, count = 3)
        assertEquals(listOf("Counting", "Animals", "Colours"), screen.apps.map { it.title })
        assertTrue(screen.apps.all { it.isOffline })
        // Position 1 is the second bundled app, so its playStore address opens.
        screen.gridView.performItemClick(screen.gridView.getChildAt(1), 1, 0)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.animals", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun onlineReadsTheFeedAndFallsBackWhenItCannotBeRead() {
        val screen = withFeed { openMoreApps(offline = false, count = 2) }
        assertEquals(listOf("Letters", "Shapes"), screen.apps.map { it.title })
        assertFalse(screen.apps.any { it.isOffline })

        val loader = MoreAppsLoader(screen, feedUrl.toString())
        // This is called directly on the test thread after the server has stopped. Reading fails,
        // and the fallback text comes back.
        val unread = loader.doInBackground()
        assertEquals(screen.fallback, unread)
        loader.onPostExecute(unread)
        // Parsing the fallback leaves the two apps already loaded in place.
        assertEquals(2, screen.apps.size)
    }
}
