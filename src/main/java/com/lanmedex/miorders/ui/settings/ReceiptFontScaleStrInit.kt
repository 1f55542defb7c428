/*
 * Each invoke call creates a new Compose MutableState holding "1.2" as text, not parsed here.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ReceiptFontScaleStrInit : Function0<MutableState<String>> {
  override fun invoke(): MutableState<String> = mutableStateOf("1.2")
}
