/*
 * Click callback that inverts the held Boolean on each call, so repeated taps alternate between
 * true and false.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState

internal class Printer1ExpandedToggle(private val printer1Expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        printer1Expanded.value = !printer1Expanded.value
    }
}
