/*
 * Supplies, as a no-argument function, a new Compose MutableState holding the text "9100" on each
 * call.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object Printer1PortStrInit : Function0<MutableState<String>> {
  override fun invoke(): MutableState<String> = mutableStateOf("9100")
}
