/*
 * Click handler that sends base URL, key and secret from the edit states to saveApi in one call.
 * It holds the states themselves, not copies of their text.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState

internal class SaveSettingsClick(
    private val viewModel: SettingsViewModel,
    private val baseUrl: MutableState<String>,
    private val consumerKey: MutableState<String>,
    private val consumerSecret: MutableState<String>
) : () -> Unit {
    /**
     * Values are read at click time, so the latest text is saved.
     */
    override fun invoke() {
        viewModel.saveApi(baseUrl.value, consumerKey.value, consumerSecret.value)
    }
}
