/*
 * Settings must be stored and loaded into apiConfigHolder before the activity launches, so the
 * first screen starts with them. Only then does the test wait for a result and capture the screen.
 */
package com.lanmedex.miorders

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lanmedex.miorders.data.settings.PrinterPreferences
import com.lanmedex.miorders.print.PrinterConnectionType
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start (tools/start.sh; not part of the plain test run): stores the store settings
 * (-Dstore.url, -Dstore.key, -Dstore.secret) and the network printer (-Dprinter.port) through the
 * app's own settings, launches MainActivity, waits for the order list, prints its texts and saves
 * target/miorders-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
class AppStart {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<MiOrdersApplication>()
        // runBlocking makes the suspend setters finish before the launch.
        runBlocking {
            // A missing property is stored as an empty string.
            app.appSettings.setApiConfig(System.getProperty("store.url", ""), System.getProperty("store.key", ""), System.getProperty("store.secret", ""))
            app.appSettings.loadInto(app.apiConfigHolder)
            // The printer is set only when printer.port is given. A non-numeric port makes toInt
            // throw, and the test fails.
            System.getProperty("printer.port")?.let {
                PrinterPreferences(app).setPrinter1(PrinterConnectionType.WIFI, "127.0.0.1", it.toInt(), "Kitchen", null)
            }
        }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // && binds tighter than ||, so the third test is contains Settings together with
        // startsWith Configure. If no text matches within 20 seconds, waitUntil throws and the
        // test fails.
        rule.waitUntil(20_000) { texts().any { it.startsWith("#") || it.startsWith("HTTP") || it.contains("Settings") && it.startsWith("Configure") } }
        rule.waitForIdle()
        println("---- on screen ----")
        texts().forEach(::println)
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // The copy completes through the main looper, so idling that looper below is what
            // fills the bitmap before it is compressed.
            PixelCopy.request(activity.window, Rect(0, 0, view.width, view.height), bitmap, {}, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            // A relative path, resolved against the test's working directory.
            val file = File("target/miorders-start.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("---- screenshot: ${file.absolutePath}")
        }
    }

    /**
     * Reads the unmerged tree so each text node is seen on its own; a node holding several strings
     * contributes each of them.
     */
    private fun texts(): List<String> =
        rule.onAllNodes(SemanticsMatcher("has text") { SemanticsProperties.Text in it.config }, useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
}
