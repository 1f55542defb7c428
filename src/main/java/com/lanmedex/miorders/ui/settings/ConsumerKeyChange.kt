/*
 * Writes each edit into consumerKey, the state SaveSettingsClick reads when it is invoked.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState

/**
 * Stores each edit as typed.
 */
internal class ConsumerKeyChange(private val consumerKey: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        consumerKey.value = it
    }
}
