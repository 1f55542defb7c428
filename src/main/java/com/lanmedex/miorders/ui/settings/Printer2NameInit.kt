/*
 * Each invoke call creates a new Compose MutableState holding an empty String.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object Printer2NameInit : Function0<MutableState<String>> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
