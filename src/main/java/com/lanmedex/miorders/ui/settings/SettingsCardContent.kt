/*
 * Builds the Compose content of two settings cards, one for API credentials and one for two
 * printers. Every field reads and writes MutableState holders passed in by the caller, so the
 * caller owns all form state and this code only reads and writes it. Each field shows state.value
 * and writes back through a small change lambda, and private helpers wrap each read, toggle and
 * write. Nothing reaches the view model until a save button is tapped; for the printers,
 * onSaveClick parses the port and font scale text only at that moment. Picking a Bluetooth device
 * first checks BLUETOOTH_CONNECT, then either sets showBtPickerForPrinter or records
 * pendingBtPickerSlot and requests the permission.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.ui.Alignment
import androidx.core.content.ContextCompat
import com.lanmedex.miorders.data.settings.PrinterPreferences
import com.lanmedex.miorders.print.PrinterConnectionType

// Card content holding the WooCommerce API credential fields and their save button.
@Composable
internal fun ColumnScope.ApiSettingsCardContent(
    baseUrl: MutableState<String>,
    consumerKey: MutableState<String>,
    consumerSecret: MutableState<String>,
    viewModel: SettingsViewModel,
) {
    // Its own padded Column with 12 dp spacing lays out the title, the three fields and the button
    // as a single child of the ColumnScope it is called in.
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("WooCommerce API", style = MaterialTheme.typography.titleMedium)
        // Each listener is remembered with its state object as the key. Recomposition reuses the
        // same instance while that holder stays the same, and a new one is built only if the
        // caller passes a different holder.
        OutlinedTextField(
            value = baseUrl.value,
            onValueChange = remember(baseUrl) { BaseUrlChange(baseUrl) },
            label = { Text("Base URL de WordPress") },
            placeholder = { Text("https://tudominio.example") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        OutlinedTextField(
            value = consumerKey.value,
            onValueChange = remember(consumerKey) { ConsumerKeyChange(consumerKey) },
            label = { Text("Consumer Key (ck_...)") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // PasswordVisualTransformation only masks what is drawn, so consumerSecret still holds the
        // plain text. The password keyboard type is only an input hint.
        OutlinedTextField(
            value = consumerSecret.value,
            onValueChange = remember(consumerSecret) { ConsumerSecretChange(consumerSecret) },
            label = { Text("Consumer Secret (cs_...)") },
            modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )
        Button(
            onClick =
                SaveSettingsClick(
                    viewModel,
                    baseUrl,
                    consumerKey,
                    consumerSecret,
                ),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Guardar Credenciales") }
    }
}

/**
 * Flips the section flag. When it goes from false to true, the section's fields are composed on
 * the next recomposition; when it goes from true to false, they are removed.
 */
private fun togglePrinter1Expanded(printer1Expanded: MutableState<Boolean>) {
    printer1Expanded.value = !printer1Expanded.value
}

/**
 * Same flip as for printer 1, applied to printer 2's flag; the two flags are independent.
 */
private fun togglePrinter2Expanded(printer2Expanded: MutableState<Boolean>) {
    printer2Expanded.value = !printer2Expanded.value
}

/**
 * Each on...Change factory returns a lambda that stores the text exactly as received. Nothing is
 * trimmed or validated here.
 */
private fun onPrinter1NameChange(printer1Name: MutableState<String>): (String) -> Unit {
    return { printer1Name.value = it }
}

private fun onPrinter1HostChange(printer1Host: MutableState<String>): (String) -> Unit {
    return { printer1Host.value = it }
}

/**
 * Port text is stored as typed, including empty or non-numeric input, because conversion to Int
 * happens only inside the Save handler.
 */
private fun onPrinter1PortChange(printer1PortStr: MutableState<String>): (String) -> Unit {
    return {
        printer1PortStr.value = it
    }
}

private fun onPrinter2NameChange(printer2Name: MutableState<String>): (String) -> Unit {
    return { printer2Name.value = it }
}

private fun onPrinter2HostChange(printer2Host: MutableState<String>): (String) -> Unit {
    return { printer2Host.value = it }
}

private fun onPrinter2PortChange(printer2PortStr: MutableState<String>): (String) -> Unit {
    return {
        printer2PortStr.value = it
    }
}

/**
 * The scale is kept as a string so that an empty or half-typed value can sit in the field. It
 * becomes a Float only when Save is tapped.
 */
private fun onReceiptFontScaleChange(receiptFontScaleStr: MutableState<String>): (String) -> Unit {
    return { receiptFontScaleStr.value = it }
}

/**
 * The returned lambda opens the Bluetooth picker for slot 1 when BLUETOOTH_CONNECT is already
 * granted. Otherwise it requests the permission and leaves showBtPickerForPrinter untouched.
 */
private fun onPrinter1BtPick(
    context: Context,
    btPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    pendingBtPickerSlot: MutableState<Int>,
    showBtPickerForPrinter: MutableState<Int>
): () -> Unit {
    return {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            // The value 1 marks printer 1 as the target of the device picker.
            showBtPickerForPrinter.value = 1
        } else {
            // The slot is written before the request is launched, so it already names printer 1 by
            // the time the permission result comes back.
            pendingBtPickerSlot.value = 1
            btPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
        }
    }
}

/**
 * Same flow as onPrinter1BtPick but with slot 2. Both share pendingBtPickerSlot and
 * showBtPickerForPrinter, so a later tap on either button overwrites the slot stored by the
 * earlier one.
 */
private fun onPrinter2BtPick(
    context: Context,
    btPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    pendingBtPickerSlot: MutableState<Int>,
    showBtPickerForPrinter: MutableState<Int>
): () -> Unit {
    return {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            showBtPickerForPrinter.value = 2
        } else {
            pendingBtPickerSlot.value = 2
            btPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
        }
    }
}

/**
 * The ...Value helpers only return state.value. A read through them inside a composable is still
 * tracked by the snapshot system, so the calling scope recomposes when that state changes.
 */
private fun printer1ExpandedValue(printer1Expanded: MutableState<Boolean>): Boolean {
    return printer1Expanded.value
}

private fun printer2ExpandedValue(printer2Expanded: MutableState<Boolean>): Boolean {
    return printer2Expanded.value
}

private fun printer1NameValue(printer1Name: MutableState<String>): String {
    return printer1Name.value
}

private fun printer1HostValue(printer1Host: MutableState<String>): String {
    return printer1Host.value
}

private fun printer1PortStrValue(printer1PortStr: MutableState<String>): String {
    return printer1PortStr.value
}

private fun printer1ConnectionTypeValue(printer1ConnectionType: MutableState<PrinterConnectionType>): PrinterConnectionType {
    return printer1ConnectionType.value
}

private fun printer2NameValue(printer2Name: MutableState<String>): String {
    return printer2Name.value
}

private fun printer2HostValue(printer2Host: MutableState<String>): String {
    return printer2Host.value
}

private fun printer2PortStrValue(printer2PortStr: MutableState<String>): String {
    return printer2PortStr.value
}

private fun printer2ConnectionTypeValue(printer2ConnectionType: MutableState<PrinterConnectionType>): PrinterConnectionType {
    return printer2ConnectionType.value
}

private fun receiptFontScaleStrValue(receiptFontScaleStr: MutableState<String>): String {
    return receiptFontScaleStr.value
}

/**
 * Example: port text "9100" saves 9100, "" or "91a0" falls back to 9100, and " 9101" with a
 * leading space also gives 9100, because toIntOrNull does not trim.
 */
private fun onSaveClick(
    viewModel: SettingsViewModel,
    printer1PortStr: MutableState<String>,
    printer2PortStr: MutableState<String>,
    receiptFontScaleStr: MutableState<String>,
    printer1ConnectionType: MutableState<PrinterConnectionType>,
    printer1Host: MutableState<String>,
    printer1Name: MutableState<String>,
    printer1BtAddress: MutableState<String>,
    printer2ConnectionType: MutableState<PrinterConnectionType>,
    printer2Host: MutableState<String>,
    printer2Name: MutableState<String>,
    printer2BtAddress: MutableState<String>
): () -> Unit {
    // All values are read when the button is tapped, not when the lambda is built, so Save always
    // sends the latest text. Both printers are saved on every tap, whether or not their sections
    // are expanded.
    return {
        // A port that is not a number is saved as 9100, and a font scale that is not a number as
        // the default scale. Host, port and Bluetooth address are all sent whatever the connection type.
        // Switching type never clears the fields of the other type, so a Bluetooth printer can
        // still carry an old host and port.
        viewModel.savePrinters(
            printer1ConnectionTypeValue(printer1ConnectionType),
            printer1HostValue(printer1Host),
            printer1PortStrValue(printer1PortStr).toIntOrNull() ?: 9100,
            printer1NameValue(printer1Name),
            printer1BtAddressValue(printer1BtAddress),
            printer2ConnectionTypeValue(printer2ConnectionType),
            printer2HostValue(printer2Host),
            printer2PortStrValue(printer2PortStr).toIntOrNull() ?: 9100,
            printer2NameValue(printer2Name),
            printer2BtAddressValue(printer2BtAddress),
            receiptFontScaleStrValue(receiptFontScaleStr).toFloatOrNull() ?: PrinterPreferences.DEFAULT_RECEIPT_FONT_SCALE
        )
    }
}

/**
 * Selecting WIFI makes the next recomposition show printer 1's host and port fields in place of
 * the Bluetooth picker button.
 */
private fun selectPrinter1Wifi(printer1ConnectionType: MutableState<PrinterConnectionType>): () -> Unit {
    return { printer1ConnectionType.value = PrinterConnectionType.WIFI }
}

/**
 * Selecting BLUETOOTH replaces the host and port fields with the device picker button; either one
 * appears only while the section is expanded.
 */
private fun selectPrinter1Bluetooth(printer1ConnectionType: MutableState<PrinterConnectionType>): () -> Unit {
    return { printer1ConnectionType.value = PrinterConnectionType.BLUETOOTH }
}

private fun printer1BtAddressValue(printer1BtAddress: MutableState<String>): String {
    return printer1BtAddress.value
}

/**
 * Same as the printer 1 selectors, applied to printer 2's connection type state.
 */
private fun selectPrinter2Wifi(printer2ConnectionType: MutableState<PrinterConnectionType>): () -> Unit {
    return { printer2ConnectionType.value = PrinterConnectionType.WIFI }
}

private fun selectPrinter2Bluetooth(printer2ConnectionType: MutableState<PrinterConnectionType>): () -> Unit {
    return { printer2ConnectionType.value = PrinterConnectionType.BLUETOOTH }
}

private fun printer2BtAddressValue(printer2BtAddress: MutableState<String>): String {
    return printer2BtAddress.value
}

/**
 * The arrow shows the flag: ▼ while printer 1's section is expanded and ▶ while it is collapsed.
 * Reading the flag here makes the button label recompose on each toggle.
 */
@Composable
private fun printer1ExpandLabel(printer1Expanded: MutableState<Boolean>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(if (printer1ExpandedValue(printer1Expanded)) "Printer 1 ▼" else "Printer 1 ▶")
    }
}

@Composable
private fun printer2ExpandLabel(printer2Expanded: MutableState<Boolean>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(if (printer2ExpandedValue(printer2Expanded)) "Printer 2 ▼" else "Printer 2 ▶")
    }
}

/**
 * The button label is the stored Bluetooth address. If that is empty or only whitespace, ifBlank
 * shows the printer name instead, and if both are blank the button has no text.
 */
@Composable
private fun printer1BtAddressLabel(printer1BtAddress: MutableState<String>, printer1Name: MutableState<String>) {
    Text(
        printer1BtAddressValue(printer1BtAddress).ifBlank { printer1NameValue(printer1Name) }
    )
}

/**
 * Same fallback as for printer 1: the address if it is not blank, otherwise printer 2's name.
 */
@Composable
private fun printer2BtAddressLabel(printer2BtAddress: MutableState<String>, printer2Name: MutableState<String>) {
    Text(
        printer2BtAddressValue(printer2BtAddress).ifBlank { printer2NameValue(printer2Name) }
    )
}

// Content of the printers card: connection type, name, host/port or Bluetooth device per printer,
// receipt font scale and the save button.
@Composable
internal fun ColumnScope.PrinterSettingsCardContent(
    printer1Expanded: MutableState<Boolean>,
    printer1Name: MutableState<String>,
    printer1Host: MutableState<String>,
    printer1PortStr: MutableState<String>,
    printer2Expanded: MutableState<Boolean>,
    printer2Name: MutableState<String>,
    printer2Host: MutableState<String>,
    printer2PortStr: MutableState<String>,
    receiptFontScaleStr: MutableState<String>,
    printer1ConnectionType: MutableState<PrinterConnectionType>,
    context: Context,
    btPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    pendingBtPickerSlot: MutableState<Int>,
    showBtPickerForPrinter: MutableState<Int>,
    printer1BtAddress: MutableState<String>,
    printer2ConnectionType: MutableState<PrinterConnectionType>,
    printer2BtAddress: MutableState<String>,
    viewModel: SettingsViewModel
) {
    // Both printer sections follow one pattern: a toggle button, then, only while expanded, the
    // connection type radios, the name field, and either host and port or the Bluetooth button.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Printers", style = MaterialTheme.typography.titleMedium)
        Text(
            "Order is sent to both when you tap Print.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        Button(
            onClick = remember(printer1Expanded) { { togglePrinter1Expanded(printer1Expanded) } },
            modifier = Modifier.fillMaxWidth()
        ) {
            printer1ExpandLabel(printer1Expanded)
        }
        // While collapsed, none of printer 1's fields are composed. Their values stay in the
        // caller's states and reappear unchanged when the section is expanded again.
        if (printer1ExpandedValue(printer1Expanded)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each RadioButton compares the shared type state with its own value, so the
                    // one matching the state shows as selected and a click moves the selection.
                    RadioButton(
                        selected = printer1ConnectionTypeValue(printer1ConnectionType) == PrinterConnectionType.WIFI,
                        onClick = remember(printer1ConnectionType) { selectPrinter1Wifi(printer1ConnectionType) }
                    )
                    // A null contentDescription marks the icon as decorative, so accessibility
                    // services rely on the WiFi text beside it.
                    Icon(Icons.Default.Wifi, contentDescription = null, modifier = Modifier.size(20.dp))
                    Text(
                        "WiFi",
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = printer1ConnectionTypeValue(printer1ConnectionType) == PrinterConnectionType.BLUETOOTH,
                        onClick = remember(printer1ConnectionType) { selectPrinter1Bluetooth(printer1ConnectionType) }
                    )
                    Icon(Icons.Default.Bluetooth, contentDescription = null, modifier = Modifier.size(20.dp))
                    Text(
                        "Bluetooth",
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            // The name field is shown for both connection types and also serves as the fallback
            // label of the Bluetooth button.
            OutlinedTextField(
                value = printer1NameValue(printer1Name),
                onValueChange = remember(printer1Name) { onPrinter1NameChange(printer1Name) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Name") },
                singleLine = true
            )
            // Any type other than WIFI falls to the else branch and shows the Bluetooth picker
            // button.
            if (printer1ConnectionTypeValue(printer1ConnectionType) == PrinterConnectionType.WIFI) {
                OutlinedTextField(
                    value = printer1HostValue(printer1Host),
                    onValueChange = remember(printer1Host) { onPrinter1HostChange(printer1Host) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Host / IP") },
                    singleLine = true
                )
                // KeyboardType.Number only chooses the on-screen keyboard. Pasted or
                // hardware-keyboard text still reaches the state unfiltered.
                OutlinedTextField(
                    value = printer1PortStrValue(printer1PortStr),
                    onValueChange = remember(printer1PortStr) { onPrinter1PortChange(printer1PortStr) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Port") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            } else {
                // The permission check runs again on every tap, so a permission revoked in system
                // settings is requested again on the next tap.
                Button(
                    onClick = onPrinter1BtPick(context, btPermissionLauncher, pendingBtPickerSlot, showBtPickerForPrinter),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    printer1BtAddressLabel(printer1BtAddress, printer1Name)
                }
            }
        }
        // Printer 2's section repeats printer 1's layout with its own states. Only
        // pendingBtPickerSlot and showBtPickerForPrinter are shared between the two sections.
        Button(
            onClick = remember(printer2Expanded) { { togglePrinter2Expanded(printer2Expanded) } },
            modifier = Modifier.fillMaxWidth()
        ) {
            printer2ExpandLabel(printer2Expanded)
        }
        // Printer 2's fields depend only on printer2Expanded, so both sections can be open at
        // once.
        if (printer2ExpandedValue(printer2Expanded)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = printer2ConnectionTypeValue(printer2ConnectionType) == PrinterConnectionType.WIFI,
                        onClick = remember(printer2ConnectionType) { selectPrinter2Wifi(printer2ConnectionType) }
                    )
                    Icon(Icons.Default.Wifi, contentDescription = null, modifier = Modifier.size(20.dp))
                    Text(
                        "WiFi",
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = printer2ConnectionTypeValue(printer2ConnectionType) == PrinterConnectionType.BLUETOOTH,
                        onClick = remember(printer2ConnectionType) { selectPrinter2Bluetooth(printer2ConnectionType) }
                    )
                    Icon(Icons.Default.Bluetooth, contentDescription = null, modifier = Modifier.size(20.dp))
                    Text(
                        "Bluetooth",
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            OutlinedTextField(
                value = printer2NameValue(printer2Name),
                onValueChange = remember(printer2Name) { onPrinter2NameChange(printer2Name) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Name") },
                singleLine = true
            )
            if (printer2ConnectionTypeValue(printer2ConnectionType) == PrinterConnectionType.WIFI) {
                OutlinedTextField(
                    value = printer2HostValue(printer2Host),
                    onValueChange = remember(printer2Host) { onPrinter2HostChange(printer2Host) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Host / IP") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = printer2PortStrValue(printer2PortStr),
                    onValueChange = remember(printer2PortStr) { onPrinter2PortChange(printer2PortStr) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Port") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            } else {
                // The value 2 written by this handler marks printer 2 as the picker's target, in
                // the same way slot 1 works for printer 1.
                Button(
                    onClick = onPrinter2BtPick(context, btPermissionLauncher, pendingBtPickerSlot, showBtPickerForPrinter),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    printer2BtAddressLabel(printer2BtAddress, printer2Name)
                }
            }
        }
        // The font scale field sits outside both sections, so it is always shown. Example: "1.5"
        // saves 1.5, while "1,5" or "" fails toFloatOrNull and saves
        // PrinterPreferences.DEFAULT_RECEIPT_FONT_SCALE.
        OutlinedTextField(
            value = receiptFontScaleStrValue(receiptFontScaleStr),
            onValueChange = remember(receiptFontScaleStr) { onReceiptFontScaleChange(receiptFontScaleStr) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Receipt font scale") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true
        )
        // Save is the only path from this card to the view model. Toggling sections, switching
        // types and typing change only the local states.
        Button(
            onClick = onSaveClick(
                viewModel,
                printer1PortStr,
                printer2PortStr,
                receiptFontScaleStr,
                printer1ConnectionType,
                printer1Host,
                printer1Name,
                printer1BtAddress,
                printer2ConnectionType,
                printer2Host,
                printer2Name,
                printer2BtAddress
            ),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Save")
        }
    }
}
