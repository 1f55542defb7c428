package com.lanmedex.miorders.print

/**
 * Printer configuration for order printing.
 * Supports WiFi (address = "host:port") and Bluetooth (bluetoothAddress = MAC).
 */
data class PrinterConfig(
    val id: String,
    val name: String,
    val connectionType: PrinterConnectionType = PrinterConnectionType.WIFI,
    // WiFi: host and port for TCP
    val host: String = "",
    val port: Int = 9100,
    // Bluetooth: MAC address (e.g. AA:BB:CC:DD:EE:FF)
    val bluetoothAddress: String? = null,
) {
    /** Display address: for WiFi "host:port", for Bluetooth the MAC. */
    val address: String
        get() = when (connectionType) {
            // With the defaults, a config whose host was never set shows ":9100".
            PrinterConnectionType.WIFI -> "$host:$port"
            PrinterConnectionType.BLUETOOTH, PrinterConnectionType.BLE -> bluetoothAddress ?: ""
        }

    /**
     * The WIFI check ignores port. The BLUETOOTH check matches the address rule in printOrder.
     */
    val isConfigured: Boolean
        get() = when (connectionType) {
            PrinterConnectionType.WIFI -> host.isNotBlank()
            PrinterConnectionType.BLUETOOTH, PrinterConnectionType.BLE -> !bluetoothAddress.isNullOrBlank()
        }
}
