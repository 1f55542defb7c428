/*
 * Text change callback that stores each new string, unchanged, in the status waiting color hex
 * state.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState

internal class StatusWaitingColorHexChange(private val statusWaitingColorHex: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        statusWaitingColorHex.value = it
    }
}
