/*
 * Backs a settings screen that reads and writes API credentials, two printer configurations, a
 * receipt font scale and several color hex strings held by AppSettings and PrinterPreferences.
 * loadCurrent reads every group in one coroutine and hands the results, with defaults filled in,
 * to a callback. Each save method writes its group in its own coroutine and then posts a short
 * confirmation into savedMessage, which the screen resets with clearSavedMessage. ApiConfigHolder
 * is reloaded after API, clear and color writes, but not after printer writes.
 */
package com.lanmedex.miorders.ui.settings

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanmedex.miorders.data.settings.ApiConfigHolder
import com.lanmedex.miorders.data.settings.AppSettings
import com.lanmedex.miorders.data.settings.PrinterPreferences
import com.lanmedex.miorders.print.PrinterConfig
import com.lanmedex.miorders.print.PrinterConnectionType
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appSettings: AppSettings,
    private val apiConfigHolder: ApiConfigHolder,
    private val printerPreferences: PrinterPreferences
) : ViewModel() {

    /**
     * Null means no message to show. StateFlow skips a value equal to the current one, so the same
     * confirmation posted twice in a row reaches collectors only once unless clearSavedMessage
     * runs in between.
     */
    private val _savedMessage = MutableStateFlow<String?>(null)
    val savedMessage: StateFlow<String?> = _savedMessage.asStateFlow()

    fun loadCurrent(onLoaded: (
        baseUrl: String,
        consumerKey: String,
        consumerSecret: String,
        printer1: PrinterConfig,
        printer2: PrinterConfig,
        receiptFontScale: Float,
        pickupColor: String,
        deliveryColor: String,
        fulfillmentBadgeColor: String,
        statusWaitingColor: String,
        statusPrintedColor: String,
        statusCompletedColor: String
    ) -> Unit) {
        // onLoaded runs only after all reads finish, on viewModelScope's main dispatcher, and
        // never runs if the ViewModel is cleared first.
        viewModelScope.launch {
            val (baseUrl, consumerKey, consumerSecret) = appSettings.getCurrentAndLoadInto(apiConfigHolder)
            val (p1, p2) = printerPreferences.getPrinters()
            val fontScale = printerPreferences.getReceiptFontScale()
            val (pickupColorVal, deliveryColorVal) = appSettings.getOrderColors()
            val fulfillmentVal = appSettings.getFulfillmentBadgeColor()
            val (waitingColor, printedColor, completedColor) = appSettings.getStatusColors()
            // A missing printer becomes a PrinterConfig with empty id and name. A null or blank
            // color falls back to a fixed hex: a stored pickup value of "  " passes through
            // orEmpty unchanged, then ifBlank yields "#FFCC80". The fulfillment badge color has no
            // default and stays empty.
            onLoaded(
                baseUrl,
                consumerKey,
                consumerSecret,
                p1 ?: PrinterConfig(id = "", name = ""),
                p2 ?: PrinterConfig(id = "", name = ""),
                fontScale,
                pickupColorVal.orEmpty().ifBlank { "#FFCC80" },
                deliveryColorVal.orEmpty().ifBlank { "#BBDEFB" },
                fulfillmentVal.orEmpty(),
                waitingColor.orEmpty().ifBlank { "#FFF59D" },
                printedColor.orEmpty().ifBlank { "#C8E6C9" },
                completedColor.orEmpty().ifBlank { "#4CAF50" }
            )
        }
    }

    /**
     * Values are stored as given, without the trimming that savePrinters applies.
     */
    fun saveApi(baseUrl: String, consumerKey: String, consumerSecret: String) {
        viewModelScope.launch {
            appSettings.setApiConfig(baseUrl, consumerKey, consumerSecret)
            appSettings.loadInto(apiConfigHolder)
            _savedMessage.value = "API saved"
        }
    }

    /** Clears the stored API settings and reloads the holder; the screen's fields keep their text. */
    fun clear() {
        // Unlike the save methods, this posts no savedMessage.
        viewModelScope.launch {
            appSettings.setApiConfig("", "", "")
            appSettings.loadInto(apiConfigHolder)
        }
    }

    fun saveOrderColors(
        pickupHex: String,
        deliveryHex: String,
        fulfillmentBadgeHex: String,
        statusWaitingHex: String,
        statusPrintedHex: String,
        statusCompletedHex: String
    ) {
        viewModelScope.launch {
            // Pickup and delivery hex strings are stored even when blank. The next loadCurrent
            // maps them back to their defaults.
            appSettings.setOrderColors(pickupHex, deliveryHex)
            appSettings.setFulfillmentBadgeColor(fulfillmentBadgeHex.ifBlank { null })
            appSettings.setStatusColors(
                statusWaitingHex.ifBlank { null },
                statusPrintedHex.ifBlank { null },
                statusCompletedHex.takeIf { it.isNotBlank() }
            )
            appSettings.loadInto(apiConfigHolder)
            _savedMessage.value = "Colors saved"
        }
    }

    fun savePrinters(
        printer1ConnectionType: PrinterConnectionType,
        printer1Host: String,
        printer1Port: Int,
        printer1Name: String,
        printer1BtAddress: String?,
        printer2ConnectionType: PrinterConnectionType,
        printer2Host: String,
        printer2Port: Int,
        printer2Name: String,
        printer2BtAddress: String?,
        receiptFontScale: Float
    ) {
        // Host, name and Bluetooth address are trimmed, and a null address stays null. Ports and
        // the font scale are passed on unchecked.
        viewModelScope.launch {
            printerPreferences.setPrinter1(printer1ConnectionType, printer1Host.trim(), printer1Port, printer1Name.trim(), printer1BtAddress?.trim())
            printerPreferences.setPrinter2(printer2ConnectionType, printer2Host.trim(), printer2Port, printer2Name.trim(), printer2BtAddress?.trim())
            printerPreferences.setReceiptFontScale(receiptFontScale)
            _savedMessage.value = "Printers saved"
        }
    }

    /** Returns list of (address, name) for paired Bluetooth devices. Requires BLUETOOTH_CONNECT on Android 12+. */
    fun getPairedBluetoothDevices(): List<Pair<String, String>> {
        // Returns an empty list if the Bluetooth service or adapter is missing, the adapter is
        // off, or bondedDevices is null.
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val adapter = manager?.adapter ?: return emptyList()
        if (!adapter.isEnabled) return emptyList()
        val bonded = adapter.bondedDevices ?: return emptyList()
        // A device with no name uses its address as the name, so both parts of each pair are
        // non-null.
        return bonded.map { device: BluetoothDevice ->
            device.address to (device.name ?: device.address)
        }
    }

    /**
     * Call this once the message has been shown, so that an identical message posted later is
     * emitted again.
     */
    fun clearSavedMessage() {
        _savedMessage.value = null
    }
}
