package com.lanmedex.miorders.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

/**
 * A top-level delegate keeps one DataStore for this file name per process.
 */
private val Context.printerDataStore: DataStore<Preferences> by preferencesDataStore(name = "miorders_printers")
