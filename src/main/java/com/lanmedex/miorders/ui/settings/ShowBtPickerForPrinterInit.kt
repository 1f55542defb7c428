/*
 * Each invoke call creates a new Compose MutableState of nullable Int, starting at null.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowBtPickerForPrinterInit : Function0<MutableState<Int?>> {
  override fun invoke(): MutableState<Int?> = mutableStateOf(null)
}
