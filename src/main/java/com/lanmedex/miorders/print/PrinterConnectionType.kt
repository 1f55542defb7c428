package com.lanmedex.miorders.print

/** Connection type for printers. */
enum class PrinterConnectionType {
    /**
     * WIFI is the default connectionType in PrinterConfig.
     */
    WIFI,
    BLUETOOTH,
    /** Bluetooth Low Energy printer, written through a GATT characteristic. */
    BLE,
}
