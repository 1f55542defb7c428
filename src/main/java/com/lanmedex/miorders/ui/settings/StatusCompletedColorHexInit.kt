/*
 * Each invoke call creates a new Compose MutableState holding "#4CAF50", a '#' and six hex digits.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object StatusCompletedColorHexInit : Function0<MutableState<String>> {
  override fun invoke(): MutableState<String> = mutableStateOf("#4CAF50")
}
