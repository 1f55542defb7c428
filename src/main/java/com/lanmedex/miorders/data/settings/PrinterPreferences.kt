/*
 * Stores two printer slots and a receipt font scale in a Preferences DataStore and reads them back
 * as PrinterConfig values. Each slot has five keys: setPrinter1 and setPrinter2 write them, and
 * prefsToPrinter turns a slot's raw values into a config, or into null when the slot lacks its
 * identifying field. configuredPrinters re-emits on each DataStore change, and getPrinters takes a
 * one-time read; both go through prefsToPrinter, so a slot parses the same way on either path. The
 * font scale is clamped to one range both when it is written and when it is read.
 */
package com.lanmedex.miorders.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.lanmedex.miorders.print.PrinterConfig
import com.lanmedex.miorders.print.PrinterConnectionType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Declared once at top level, so every access through any Context uses the same DataStore instance
 * for this file name.
 */
private val Context.printerDataStore: DataStore<Preferences> by preferencesDataStore(name = "miorders_printers")

/**
 * Persists up to two printer configurations (Wi-Fi or Bluetooth).
 */
@Singleton
class PrinterPreferences @Inject constructor(
    @ApplicationContext private val context: Context
) {

    private val ds: DataStore<Preferences> = context.printerDataStore

    // Parses slot 1 again on every DataStore emission, including edits to slot 2 or to the font
    // scale, and uses 9100 when no port is stored.
    private val printer1: Flow<PrinterConfig?> = ds.data.map { prefs ->
        prefsToPrinter(
            connectionType = prefs[KEY_P1_CONNECTION_TYPE],
            host = prefs[KEY_P1_HOST],
            port = prefs[KEY_P1_PORT] ?: DEFAULT_PORT,
            name = prefs[KEY_P1_NAME],
            btAddress = prefs[KEY_P1_BT_ADDRESS]
        )
    }

    private val printer2: Flow<PrinterConfig?> = ds.data.map { prefs ->
        prefsToPrinter(
            connectionType = prefs[KEY_P2_CONNECTION_TYPE],
            host = prefs[KEY_P2_HOST],
            port = prefs[KEY_P2_PORT] ?: DEFAULT_PORT,
            name = prefs[KEY_P2_NAME],
            btAddress = prefs[KEY_P2_BT_ADDRESS]
        )
    }

    /** Flow of the configured printers (printer 1 and/or printer 2; unconfigured ones are left out). */
    val configuredPrinters: Flow<List<PrinterConfig>> = combine(printer1, printer2) { p1, p2 ->
        listOfNotNull(p1, p2)
    }

    // Builds a config from one slot's raw values. For example, a Bluetooth slot with an address, a
    // blank name and a blank host gives the address as both id and name, a host of "" and the
    // stored or default port.
    private fun prefsToPrinter(
        connectionType: String?,
        host: String?,
        port: Int,
        name: String?,
        btAddress: String?
    ): PrinterConfig? {
        // Any stored type other than "bluetooth" or "ble", including a missing one, is read as WIFI,
        // so a slot never written still parses as Wi-Fi.
        val type = when (connectionType) {
            "bluetooth" -> PrinterConnectionType.BLUETOOTH
            "ble" -> PrinterConnectionType.BLE
            else -> PrinterConnectionType.WIFI
        }
        // The identifying field depends on the type: host for Wi-Fi, Bluetooth address for
        // Bluetooth and BLE. If it is missing or blank, the slot counts as unconfigured and yields null.
        val id = when (type) {
            PrinterConnectionType.WIFI -> host?.takeIf { it.isNotBlank() }
            PrinterConnectionType.BLUETOOTH, PrinterConnectionType.BLE -> btAddress?.takeIf { it.isNotBlank() }
        } ?: return null
        // A blank or missing name falls back to the identifying field, so a Wi-Fi printer saved
        // without a name is shown by its host.
        val displayName = name?.takeIf { it.isNotBlank() }
            ?: (if (type == PrinterConnectionType.WIFI) host else btAddress) ?: id
        // host is always a trimmed string, which may be empty, even for Bluetooth. The address is
        // kept only when it is not blank.
        return PrinterConfig(
            id = id,
            name = displayName,
            connectionType = type,
            host = host?.trim().orEmpty(),
            port = port,
            bluetoothAddress = btAddress?.takeIf { it.isNotBlank() }
        )
    }

    // Takes one snapshot of the DataStore and parses both slots from it, so the pair never mixes
    // values from two different writes. Unlike configuredPrinters, it keeps the slot positions and
    // uses null for an unconfigured slot.
    suspend fun getPrinters(): Pair<PrinterConfig?, PrinterConfig?> {
        val prefs = ds.data.first()
        val p1 = prefsToPrinter(
            prefs[KEY_P1_CONNECTION_TYPE],
            prefs[KEY_P1_HOST],
            prefs[KEY_P1_PORT] ?: DEFAULT_PORT,
            prefs[KEY_P1_NAME],
            prefs[KEY_P1_BT_ADDRESS]
        )
        val p2 = prefsToPrinter(
            prefs[KEY_P2_CONNECTION_TYPE],
            prefs[KEY_P2_HOST],
            prefs[KEY_P2_PORT] ?: DEFAULT_PORT,
            prefs[KEY_P2_NAME],
            prefs[KEY_P2_BT_ADDRESS]
        )
        return p1 to p2
    }

    /**
     * User preference: text size scale for printed receipts.
     * Range 0.8×–2.0×, default 1.2×.
     */
    suspend fun getReceiptFontScale(): Float =
        ds.data.first()[KEY_RECEIPT_FONT_SCALE]
            ?.coerceIn(MIN_RECEIPT_FONT_SCALE, MAX_RECEIPT_FONT_SCALE)
            ?: DEFAULT_RECEIPT_FONT_SCALE

    // The scale is clamped before it is stored, so 2.5 is saved as 2.0 and 0.5 as 0.8.
    // getReceiptFontScale clamps it again when it reads.
    suspend fun setReceiptFontScale(scale: Float) {
        ds.edit { prefs ->
            prefs[KEY_RECEIPT_FONT_SCALE] = scale.coerceIn(MIN_RECEIPT_FONT_SCALE, MAX_RECEIPT_FONT_SCALE)
        }
    }

    suspend fun setPrinter1(
        connectionType: PrinterConnectionType,
        host: String,
        port: Int,
        name: String,
        bluetoothAddress: String?
    ) {
        // All five keys are set in a single edit, so readers never see a slot that is only partly
        // updated.
        ds.edit { prefs ->
            prefs[KEY_P1_CONNECTION_TYPE] = when (connectionType) {
                // These strings must match the checks in prefsToPrinter. Any other value reads
                // back as WIFI.
                PrinterConnectionType.WIFI -> "wifi"
                PrinterConnectionType.BLUETOOTH -> "bluetooth"
                PrinterConnectionType.BLE -> "ble"
            }
            // The host is stored even for Bluetooth configs. prefsToPrinter ignores it for those
            // and takes the id from the address.
            prefs[KEY_P1_HOST] = host.trim()
            prefs[KEY_P1_PORT] = port
            prefs[KEY_P1_NAME] = name.trim()
            // A null address is stored as an empty string, which prefsToPrinter reads back as
            // absent, so a Wi-Fi slot has no address.
            prefs[KEY_P1_BT_ADDRESS] = bluetoothAddress?.trim() ?: ""
        }
    }

    // Works like setPrinter1 but writes the second slot's keys. These keys must stay in step with
    // the ones the printer2 flow and getPrinters read.
    suspend fun setPrinter2(
        connectionType: PrinterConnectionType,
        host: String,
        port: Int,
        name: String,
        bluetoothAddress: String?
    ) {
        ds.edit { prefs ->
            prefs[KEY_P2_CONNECTION_TYPE] = when (connectionType) {
                PrinterConnectionType.WIFI -> "wifi"
                PrinterConnectionType.BLUETOOTH -> "bluetooth"
                PrinterConnectionType.BLE -> "ble"
            }
            prefs[KEY_P2_HOST] = host.trim()
            prefs[KEY_P2_PORT] = port
            prefs[KEY_P2_NAME] = name.trim()
            prefs[KEY_P2_BT_ADDRESS] = bluetoothAddress?.trim() ?: ""
        }
    }

    companion object {
        /**
         * Used whenever a slot has no stored port, including Bluetooth slots.
         */
        private const val DEFAULT_PORT = 9100
        /** Default receipt font scale: 1.2× (20% larger than baseline). */
        const val DEFAULT_RECEIPT_FONT_SCALE = 1.2f
        const val MIN_RECEIPT_FONT_SCALE = 0.8f
        const val MAX_RECEIPT_FONT_SCALE = 2.0f

        /**
         * These key names are the on-disk identifiers. Renaming one leaves values saved under the
         * old name unread.
         */
        private val KEY_P1_CONNECTION_TYPE = stringPreferencesKey("printer1_connection_type")
        private val KEY_P1_HOST = stringPreferencesKey("printer1_host")
        private val KEY_P1_PORT = intPreferencesKey("printer1_port")
        private val KEY_P1_NAME = stringPreferencesKey("printer1_name")
        private val KEY_P1_BT_ADDRESS = stringPreferencesKey("printer1_bt_address")

        private val KEY_P2_CONNECTION_TYPE = stringPreferencesKey("printer2_connection_type")
        private val KEY_P2_HOST = stringPreferencesKey("printer2_host")
        private val KEY_P2_PORT = intPreferencesKey("printer2_port")
        private val KEY_P2_NAME = stringPreferencesKey("printer2_name")
        private val KEY_P2_BT_ADDRESS = stringPreferencesKey("printer2_bt_address")
        private val KEY_RECEIPT_FONT_SCALE = floatPreferencesKey("receipt_font_scale")
    }
}
