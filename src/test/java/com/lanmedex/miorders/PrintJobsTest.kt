/*
 * Checks printer setup in Settings, and checks that printing an order delivers a receipt to each
 * configured printer. The printers are a network printer listener, a classic Bluetooth socket
 * whose output Robolectric lets the test capture, and a Bluetooth LE device driven through
 * Robolectric's GATT shadows. Each test instance starts its own store and network printer and
 * stops both after the test. The print tests write printer preferences directly, while the
 * settings tests go through the form and check the values shown after reopening. Received bytes
 * are checked only at their fixed start and end, because the body depends on the order.
 */
package com.lanmedex.miorders

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.lanmedex.miorders.data.settings.PrinterPreferences
import com.lanmedex.miorders.print.PrinterConnectionType
import java.io.ByteArrayOutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.file.Files
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.NetworkPrinterStub

/** PROJECT.md jobs 4 and 9: printers set up in Settings, receipts reaching them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1280dp")
class PrintJobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<MiOrdersApplication>()
    private val store = startStore()
    private val printer = NetworkPrinterStub.start(0, Files.createTempDirectory("jobs"))
    /**
     * The shadow of this adapter controls the enabled state, the paired devices and the LE
     * scanner.
     */
    private val adapter: BluetoothAdapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private val btAddress = "00:11:22:33:44:55"
    private val spp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    @After
    fun stop() {
        store.stop()
        printer.stop()
    }

    /**
     * Returns the device at btAddress under the given name, after enabling the adapter and
     * granting the connect and scan permissions.
     */
    private fun bluetoothPrinter(name: String) = adapter.getRemoteDevice(btAddress).also {
        shadowOf(it).setName(name)
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    }

    /**
     * Asserts only the first two bytes, the next six header bytes and the last six bytes of a
     * print job, so a job shorter than eight bytes fails here.
     */
    private fun receipt(bytes: ByteArray) {
        assertArrayEquals(byteArrayOf(0x1B, 0x40), bytes.copyOfRange(0, 2))
        assertArrayEquals(byteArrayOf(0x1D, 0x76, 0x30, 0x00, 72, 0), bytes.copyOfRange(2, 8))
        assertArrayEquals(byteArrayOf(0x0A, 0x0A, 0x0A, 0x1D, 0x56, 0x00), bytes.copyOfRange(bytes.size - 6, bytes.size))
    }

    @Test
    fun printerSettingsAreSavedAndShownAgain() {
        val device = bluetoothPrinter("Kitchen BT")
        // The device is paired, but the connect permission is denied first, so choosing a paired
        // device has to ask for it.
        shadowOf(adapter).setBondedDevices(setOf(device))
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.waitForText("#FFCC80")
        rule.onNodeWithText("Receipt font scale").performScrollTo().performTextReplacement("1.5")
        rule.onAllNodesWithText("Name").onFirst().performScrollTo().performTextReplacement("Front")
        rule.onAllNodesWithText("IP address").onFirst().performScrollTo().performTextReplacement("127.0.0.1")
        rule.onAllNodesWithText("Port").onFirst().performScrollTo().performTextReplacement(printer.port().toString())
        // onLast picks the Connection menu of the second printer.
        rule.onAllNodesWithText("Connection").onLast().performScrollTo().performClick()
        rule.onNodeWithText("Bluetooth (paired)").performClick()
        rule.onNodeWithText("Choose paired device").performScrollTo().performClick()
        // The activity requested BLUETOOTH_CONNECT, and the device list stayed closed while the
        // permission was denied.
        assertTrue(Manifest.permission.BLUETOOTH_CONNECT in shadowOf(rule.activity).lastRequestedPermission.requestedPermissions)
        rule.onNodeWithText("Select printer for Printer 2").assertDoesNotExist()

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        rule.onNodeWithText("Choose paired device").performScrollTo().performClick()
        rule.onNodeWithText("Select printer for Printer 2").assertExists()
        // The first selectable row is the only paired device, Kitchen BT.
        rule.onAllNodes(isSelectable()).onFirst().performClick()
        rule.onNodeWithText("Selected: Kitchen BT").assertExists()
        rule.onNodeWithText("Save printer settings").performScrollTo().performClick()
        rule.waitForText("Printers saved")

        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.waitForText("Selected: Kitchen BT")
        // After reopening, the form shows the saved font scale, Printer 1's network fields and
        // Printer 2's connection type.
        for (text in listOf("1.5", "Front", "127.0.0.1", printer.port().toString(), "Bluetooth (paired)")) {
            assertTrue(text, rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty())
        }
    }

    /** Printer 1 on the network stand-in, printer 2 the paired Bluetooth printer; what it received. */
    private fun twoPrinters(): PipedInputStream {
        bluetoothPrinter("Kitchen BT")
        // The socket's output is piped into sink, and the print tests read the classic Bluetooth
        // receipt from there.
        val socket = adapter.getRemoteDevice(btAddress).createRfcommSocketToServiceRecord(spp)
        // A pipe buffer of 1 shl 21 bytes (2 MiB) holds the whole receipt, because nothing reads
        // the pipe until printing ends and a full pipe would block the writer.
        val sink = PipedInputStream(1 shl 21)
        shadowOf(socket).setOutputStream(PipedOutputStream(sink))
        runBlocking {
            val prefs = PrinterPreferences(app)
            prefs.setPrinter1(PrinterConnectionType.WIFI, "127.0.0.1", printer.port(), "Front", null)
            prefs.setPrinter2(PrinterConnectionType.BLUETOOTH, "", 9100, "Kitchen", btAddress)
        }
        return sink
    }

    @Test
    fun printSendsTheReceiptToBothPrinters() {
        val sink = twoPrinters()
        rule.openOrder(store, "#102")
        rule.onNodeWithText("Print").performClick()
        rule.waitForText("Sent to 2 printer(s)")
        rule.onNodeWithText("Re-print").assertExists()
        rule.onNodeWithText("PRINTED").assertExists()
        // The network printer got exactly one job, and the Bluetooth pipe holds the same bytes, so
        // both printers receive the same receipt.
        val job = printer.jobs.single()
        receipt(job)
        assertArrayEquals(job, ByteArray(sink.available()).also { sink.read(it) })
    }

    @Test
    fun aClosedNetworkPortFailsAloneAndTheOtherPrinterStillPrints() {
        val sink = twoPrinters()
        // The network printer is stopped before printing, so that printer fails while Bluetooth
        // still receives a whole receipt.
        printer.stop()
        rule.openOrder(store, "#102")
        rule.onNodeWithText("Print").performClick()
        rule.waitForText("Sent to 1; 1 failed")
        receipt(ByteArray(sink.available()).also { sink.read(it) })
    }

    @Test
    fun aBluetoothLePrinterPickedFromTheScanGetsTheReceipt() {
        val device = bluetoothPrinter("BLE-58")
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.waitForText("#FFCC80")
        rule.onAllNodesWithText("Connection").onFirst().performScrollTo().performClick()
        // The first Connection menu belongs to Printer 1, which is switched here to Bluetooth LE.
        rule.onNodeWithText("Bluetooth LE (iOS BLE)").performClick()
        rule.onNodeWithText("Scan for BLE printers").performScrollTo().performClick()
        rule.waitForText("Searching for Bluetooth LE devices")
        val scanner = adapter.bluetoothLeScanner
        // A scan result for the device, at RSSI -60, is fed by hand through the single scan
        // callback the app registered.
        shadowOf(scanner).scanCallbacks.single().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, -60, 0L))
        // The found device is listed by its address, and clicking that entry selects it.
        rule.onNodeWithText(btAddress).performClick()
        rule.onNodeWithText("Selected: $btAddress").assertExists()
        rule.onNodeWithText("Save printer settings").performScrollTo().performClick()
        rule.waitForText("Printers saved")
        rule.onNodeWithContentDescription("Back").performClick()

        rule.openOrder(store, "#101")
        rule.onNodeWithText("Print").performClick()
        // Printing opens a GATT connection asynchronously, so the test waits until the device
        // shadow records one.
        rule.waitUntil(10_000) { rule.waitForIdle(); shadowOf(device).bluetoothGatts.isNotEmpty() }
        val gatt = shadowOf(device).bluetoothGatts.single()
        val written = ByteArrayOutputStream()
        // The app's callback is wrapped. Every characteristic write is first copied into written
        // and then passed on, while connection and discovery events pass through unchanged.
        val appCallback = shadowOf(gatt).gattCallback
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = appCallback.onConnectionStateChange(g, status, newState)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = appCallback.onServicesDiscovered(g, status)
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                written.write(shadowOf(g).latestWrittenBytes)
                appCallback.onCharacteristicWrite(g, c, status)
            }
        })
        // One primary service with a write-without-response characteristic is offered for
        // discovery, and the receipt is expected to be written to it.
        val service = BluetoothGattService(UUID.fromString("000018f0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(BluetoothGattCharacteristic(UUID.fromString("00002af1-0000-1000-8000-00805f9b34fb"),
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        shadowOf(gatt).addDiscoverableService(service)
        // Reporting the connection lets the app discover the service and start writing.
        shadowOf(gatt).notifyConnection(btAddress)
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        rule.waitForText("Sent to 1 printer(s)")
        // The writes, joined in order, must form one whole receipt.
        receipt(written.toByteArray())
    }

    @Test
    fun withNoPrinterPrintAsksForSettings() {
        // With no printers saved, Print asks the user to configure them instead of sending.
        rule.openOrder(store, "#101")
        rule.onNodeWithText("Print").performClick()
        rule.waitForText("Configure printers in Settings")
    }
}
