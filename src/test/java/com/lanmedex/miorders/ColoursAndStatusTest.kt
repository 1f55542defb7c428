/*
 * Drives the app under Robolectric with native graphics on a large screen. It checks that card
 * colours typed in Settings are validated, saved and painted on the order list and the detail
 * header, and that local order statuses survive a rebuilt database. Colours on screen are checked
 * by copying the window into a bitmap and collecting its distinct pixel values, so a colour counts
 * as drawn when at least one pixel has exactly that ARGB value. Each test instance starts its own
 * store and stops it after the test. The last test calls the status and colour helpers directly,
 * without the UI.
 */
package com.lanmedex.miorders

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.lanmedex.miorders.data.api.OrderDto
import com.lanmedex.miorders.data.local.Converters
import com.lanmedex.miorders.data.local.LocalOrderStatus
import com.lanmedex.miorders.data.local.OrderStatusRepository
import com.lanmedex.miorders.data.local.effectiveLocalStatus
import com.lanmedex.miorders.data.settings.PrinterPreferences
import com.lanmedex.miorders.di.DatabaseModule
import com.lanmedex.miorders.print.PrinterConnectionType
import com.lanmedex.miorders.ui.orders.parseHexColor
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.NetworkPrinterStub

/** PROJECT.md jobs 8 and 11: display colours, and the local status store. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
class ColoursAndStatusTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<MiOrdersApplication>()
    /**
     * Created with the test instance, so every test method gets a fresh store.
     */
    private val store = startStore()

    @After
    fun stopStore() = store.stop()

    /** Every colour of the window as drawn now. */
    private fun screenColours(): Set<Int> {
        rule.waitForIdle()
        val window = rule.activity.window
        val view = window.decorView
        // ARGB_8888 makes getPixels return full ARGB ints, which compare directly with constants
        // such as 0xFFFF0000.toInt().
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // PixelCopy delivers its result through the main-looper handler with an empty listener, so
        // the idle call below must run the queued work before the bitmap is read.
        PixelCopy.request(window, Rect(0, 0, view.width, view.height), bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        // Turning the pixels into a set drops positions and counts, so callers can only ask
        // whether a colour appears somewhere in the window.
        return IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }.toSet()
    }

    /**
     * Finds the field by its label, scrolls it into view in the long settings form, and replaces
     * its whole text, so an empty value clears it.
     */
    private fun field(label: String, value: String) = rule.onNodeWithText(label).performScrollTo().performTextReplacement(value)

    @Test
    fun coloursAreCheckedSavedAndUsedByTheListAndTheDetailHeader() {
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.waitForText("#FFCC80")
        // #12 is too short to be a colour: the field gets the error semantics property, Save
        // colours stays disabled, and parseHexColor returns null for it below.
        field("Status: Waiting (card border)", "#12")
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error)).assertExists()
        rule.onNodeWithText("Save colours").assertIsNotEnabled()
        field("Status: Waiting (card border)", "#0000FF")
        field("Delivery type colour (left border)", "#FF0000")
        field("Pickup type colour (left border)", "#00FF00")
        field("Fulfilment badge colour (PICKUP/DELIVERY label)", "#FF00FF")
        // An emptied colour field still lets Save colours be enabled, as the next line asserts.
        field("Status: Completed (card border)", "")
        rule.onNodeWithText("Save colours").performScrollTo().assertIsEnabled().performClick()
        rule.waitForText("Colors saved")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Settings").performClick()
        // Waiting for the badge colour shows that the saved values were loaded back into the
        // reopened form.
        rule.waitForText("#FF00FF")
        for (text in listOf("#0000FF", "#FF0000", "#00FF00", "#C8E6C9", "#4CAF50")) {
            assertTrue(text, rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty())
        }
        rule.onNodeWithContentDescription("Back").performClick()

        // Order #102 is a delivery order, so its detail header must contain the saved delivery
        // red.
        rule.openOrder(store, "#102")
        assertTrue(0xFFFF0000.toInt() in screenColours()) // delivery header
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("#101")
        val list = screenColours()
        // All four saved colours must appear on the list, and toString(16) names the missing one
        // in the failure message.
        for (colour in listOf(0xFF0000FF, 0xFFFF0000, 0xFF00FF00, 0xFFFF00FF)) assertTrue(colour.toString(16), colour.toInt() in list)
        rule.onNodeWithText("#101").performClick()
        rule.waitForText("No onions please")
        val pickup = screenColours()
        // For the pickup order #101, the header shows the pickup green and no delivery red, so the
        // colour follows the order's fulfilment type.
        assertTrue(0xFF00FF00.toInt() in pickup)
        assertFalse(0xFFFF0000.toInt() in pickup)
    }

    @Test
    fun aPrintedStatusOutlivesTheProcessAndAStoreCompletedOrderShowsCompleted() {
        val printer = NetworkPrinterStub.start(0, Files.createTempDirectory("jobs"))
        // Printer 1 is set to the network printer's port before any print, so Print has a target.
        runBlocking { PrinterPreferences(app).setPrinter1(PrinterConnectionType.WIFI, "127.0.0.1", printer.port(), "Front", null) }
        rule.openOrder(store, "#102")
        rule.onNodeWithText("Print").performClick()
        // Re-print appears only after the print finished, which is when the PRINTED status should
        // be stored.
        rule.waitForText("Re-print")
        printer.stop()
        // the process rebuilt on the same files: a new database and repository from the app's own module
        val rebuilt = OrderStatusRepository(DatabaseModule.provideDatabase(app).orderStatusDao())
        runBlocking {
            // Order 102 was printed through the UI and reads PRINTED from the rebuilt database,
            // while 101 was never printed and reads WAITING.
            assertEquals(LocalOrderStatus.PRINTED, rebuilt.observeStatus(102).first())
            assertEquals(LocalOrderStatus.WAITING, rebuilt.observeStatus(101).first())
            // Order 103 is stored as PRINTED, yet its detail below shows COMPLETED, because the
            // store's completed status wins over the local one.
            rebuilt.setStatus(103, LocalOrderStatus.PRINTED)
        }
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Archive").performClick()
        rule.waitForText("#103")
        rule.onNodeWithText("#103").performClick()
        rule.waitForText("COMPLETED")
        // A completed order offers no further Complete action.
        rule.onNodeWithText("Complete").assertIsNotEnabled()
    }

    @Test
    fun statusAndColourRules() {
        val gson = Gson()
        // A null status writes the JSON literal null, so the order comes back without a status.
        fun order(status: String?) = gson.fromJson("""{"id":1,"status":${status?.let { "\"$it\"" }}}""", OrderDto::class.java)
        // A store status of COMPLETED in capitals still overrides a local WAITING.
        assertEquals(LocalOrderStatus.COMPLETED, effectiveLocalStatus(order("COMPLETED"), LocalOrderStatus.WAITING))
        // Any other store status, a missing status, or a missing order leaves the local status
        // unchanged.
        assertEquals(LocalOrderStatus.PRINTED, effectiveLocalStatus(order("processing"), LocalOrderStatus.PRINTED))
        assertEquals(LocalOrderStatus.PRINTED, effectiveLocalStatus(order(null), LocalOrderStatus.PRINTED))
        assertEquals(LocalOrderStatus.WAITING, effectiveLocalStatus(null, LocalOrderStatus.WAITING))
        val converters = Converters()
        // Statuses round-trip through their stored text, and an unknown name such as SHIPPED or a
        // null reads back as null.
        assertEquals(LocalOrderStatus.PRINTED, converters.toStatus(converters.fromStatus(LocalOrderStatus.PRINTED)))
        assertNull(converters.toStatus("SHIPPED"))
        assertNull(converters.toStatus(null))
        // parseHexColor reads #RRGGBB as an opaque colour, so #4CAF50 equals 0xFF4CAF50; empty or
        // short text gives null.
        assertEquals(Color(0xFF4CAF50), parseHexColor("#4CAF50"))
        assertNull(parseHexColor(""))
        assertNull(parseHexColor("#12"))
    }
}
