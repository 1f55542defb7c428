/*
 * Each invoke call creates a separate Compose MutableState starting at PrinterConnectionType.WIFI,
 * so two calls never return the same state object.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.lanmedex.miorders.print.PrinterConnectionType

internal object Printer2ConnectionTypeInit : Function0<MutableState<PrinterConnectionType>> {
  override fun invoke(): MutableState<PrinterConnectionType> = mutableStateOf(PrinterConnectionType.WIFI)
}
