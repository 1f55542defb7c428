/*
 * Each invoke call creates a new Compose MutableState holding "9100" as a String, not a number.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object Printer2PortStrInit : Function0<MutableState<String>> {
  override fun invoke(): MutableState<String> = mutableStateOf("9100")
}
