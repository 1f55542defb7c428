/*
 * Supplies a new Compose state holding a printer connection type, starting at WIFI, and each
 * invoke call builds its own separate state.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.lanmedex.miorders.print.PrinterConnectionType

private object SettingsPrinter1ConnectionTypeState : () -> MutableState<PrinterConnectionType> {
    override fun invoke(): MutableState<PrinterConnectionType> =
        mutableStateOf(PrinterConnectionType.WIFI)
}
