/*
 * Text change callback that stores each new string, unchanged, in the pickup color hex state.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState

internal class PickupColorHexChange(private val pickupColorHex: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        pickupColorHex.value = it
    }
}
