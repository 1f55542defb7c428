/*
 * Prints an order as plain text to a Bluetooth printer over an RFCOMM socket opened with the
 * serial port profile UUID. printOrder checks the printer config, gets the default adapter and the
 * remote device, and then connects. It renders the order with formatOrderForPrint and writes the
 * text in one go. Every failure, including permission errors, comes back inside a Result rather
 * than being thrown.
 */
package com.lanmedex.miorders.print

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.lanmedex.miorders.data.api.OrderDto
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/** SPP (Serial Port Profile) UUID for Bluetooth printers. */
private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

@Singleton
class BluetoothPrintService @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    // Checks run in order: connection type, address, adapter presence, enabled state, then device
    // lookup. The first check that fails ends the call, and runCatching turns its exception into
    // Result.failure.
    fun printOrder(printer: PrinterConfig, order: OrderDto): Result<Unit> = runCatching {
        require(printer.connectionType == PrinterConnectionType.BLUETOOTH) { "Printer type must be BLUETOOTH" }
        // A blank address is rejected the same way as a null one.
        val address = printer.bluetoothAddress?.takeIf { it.isNotBlank() }
            ?: throw IllegalArgumentException("Bluetooth address is required")

        val adapter = BluetoothAdapter.getDefaultAdapter()
            ?: throw IllegalStateException("Bluetooth adapter not available")
        val isEnabled = try {
            adapter.isEnabled
        } catch (e: SecurityException) {
            throw IllegalStateException("Bluetooth permission denied", e)
        }
        if (!isEnabled) {
            throw IllegalStateException("Bluetooth is not enabled")
        }

        // getRemoteDevice rejects a malformed MAC with IllegalArgumentException, which is
        // rewrapped so the message names the address.
        val device = try {
            adapter.getRemoteDevice(address)
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException("Invalid Bluetooth address: $address", e)
        } catch (e: SecurityException) {
            throw IllegalStateException("Bluetooth permission denied", e)
        }

        // Permission failures anywhere in the socket lifecycle are reported the same way
        try {
            // The nested use blocks close the stream and then the socket, even when connect or
            // write throws.
            device.createRfcommSocketToServiceRecord(SPP_UUID).use { s ->
                s.connect()
                s.outputStream.use { os ->
                    val text = formatOrderForPrint(order)
                    // The whole receipt is sent as UTF-8, so characters such as the "—"
                    // placeholder take several bytes.
                    os.write(text.toByteArray(Charsets.UTF_8))
                    os.flush()
                }
            }
        } catch (e: SecurityException) {
            throw IllegalStateException("Bluetooth permission denied", e)
        }
    }

    private fun formatOrderForPrint(order: OrderDto): String = buildString {
        appendLine("=================================")
        // Falls back to the order id when no number is set.
        appendLine("         ORDER #${order.number ?: order.id}")
        appendLine("=================================")
        appendLine("Date: ${order.dateCreated ?: order.dateCreatedGmt ?: "—"}")
        appendLine("Status: ${order.status}")
        appendLine("---------------------------------")
        appendLine("CUSTOMER:")
        order.billing?.let { b ->
            val name = "  ${b.firstName ?: ""} ${b.lastName ?: ""}".trim()
            appendLine(name.ifBlank { "Guest" })
            b.phone?.takeIf { it.isNotBlank() }?.let { appendLine("  $it") }
            b.email?.takeIf { it.isNotBlank() }?.let { appendLine("  $it") }
            val addr = listOfNotNull(
                b.address1, b.address2, b.city, b.state, b.postcode, b.country
            ).filter { it.isNotBlank() }.joinToString(", ").takeIf { it.isNotBlank() }
            // With no address, "Guest" is printed again only for a customer without a name.
            addr?.let { appendLine("  $it") } ?: run { if (name.isBlank()) appendLine("  Guest") }
        } ?: appendLine("  Guest")
        appendLine("---------------------------------")
        appendLine("ITEMS:")
        order.lineItems?.forEach { item ->
            val qty = item.quantity
            val name = item.name ?: "Item"
            val line = item.total ?: item.price ?: ""
            appendLine("  $qty x $name  $line")
            // Only entries with a display key or a display value are printed. Each side falls back
            // to the raw key or value, then to an empty string.
            item.metaData?.filter { it.displayKey != null || it.displayValue != null }?.forEach { m ->
                val k = m.displayKey ?: m.key ?: ""
                val v = m.displayValue ?: m.value ?: ""
                appendLine("    - $k: $v")
            }
        }
        appendLine("---------------------------------")
        order.shipping?.let { s ->
            val ship = listOfNotNull(
                s.firstName,
                s.lastName,
                s.address1,
                s.address2,
                s.city,
                s.state,
                s.postcode,
                s.country
            ).filter { it.isNotBlank() }.joinToString(", ").takeIf { it.isNotBlank() }
            // The shipping line and its divider appear only when at least one shipping field is
            // non-blank.
            ship?.let { appendLine("SHIPPING: $it"); appendLine("---------------------------------") }
        }
        appendLine("TOTAL: ${order.total ?: "—"}")
        appendLine("=================================")
        appendLine()
        appendLine()
    }
}
