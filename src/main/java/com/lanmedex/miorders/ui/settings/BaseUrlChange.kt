/*
 * Writes each edit into baseUrl, the state SaveSettingsClick later passes to saveApi first.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.runtime.MutableState

/**
 * Stores each edit as typed.
 */
internal class BaseUrlChange(private val baseUrl: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        baseUrl.value = it
    }
}
