/*
 * Writes each edit into consumerSecret, the same state SaveSettingsClick passes to saveApi as the
 * third value.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState

/**
 * Stores each edit as typed.
 */
internal class ConsumerSecretChange(private val consumerSecret: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        consumerSecret.value = it
    }
}
