/*
 * Click handler that reads the six order color hex text states and passes them to saveOrderColors
 * in this order: pickup, delivery, fulfillment badge, waiting, printed and completed.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState

internal class SaveOrderColorsClick(
    private val viewModel: SettingsViewModel,
    private val pickupColorHex: MutableState<String>,
    private val deliveryColorHex: MutableState<String>,
    private val fulfillmentBadgeColorHex: MutableState<String>,
    private val statusWaitingColorHex: MutableState<String>,
    private val statusPrintedColorHex: MutableState<String>,
    private val statusCompletedColorHex: MutableState<String>
) : () -> Unit {
    /**
     * The states are read when invoke runs, not when the object is built, so the save uses the
     * text in the fields at the moment of the tap.
     */
    override fun invoke() {
        viewModel.saveOrderColors(
            pickupColorHex.value,
            deliveryColorHex.value,
            fulfillmentBadgeColorHex.value,
            statusWaitingColorHex.value,
            statusPrintedColorHex.value,
            statusCompletedColorHex.value
        )
    }
}
