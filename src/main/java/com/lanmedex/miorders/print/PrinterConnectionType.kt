package com.lanmedex.miorders.print

/** Connection type for printers. */
enum class PrinterConnectionType {
    /**
     * WIFI is the default connectionType in PrinterConfig.
     */
    WIFI,
    BLUETOOTH,
}
