/*
 * Supplies a new Compose string state, preset to a fixed hex color string, on every invoke call.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SettingsPickupColorHexState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("#FFCC80")
}
