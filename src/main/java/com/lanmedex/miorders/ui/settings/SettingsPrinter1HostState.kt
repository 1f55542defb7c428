/*
 * Supplies a new Compose string state, starting empty, each time this object is invoked as a
 * function.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SettingsPrinter1HostState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
