/*
 * Each invoke call creates a separate Compose MutableState of nullable String, starting at null.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object Printer2BtAddressInit : Function0<MutableState<String?>> {
  override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
