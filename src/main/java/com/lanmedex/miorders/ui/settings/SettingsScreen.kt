/*
 * Builds one scrolling settings form in Compose with three sections: store API credentials,
 * display colours with a live preview, and two printer slots that can take a paired Bluetooth
 * device chosen from a dialog. Every value lives in saveable local state. The form is filled once
 * from the view model's stored values and sent back to it by the save buttons, each passing its
 * own section's current text. Choosing a classic Bluetooth device first requests permission when
 * it is missing, and the slot that asked is kept across the request so the picker then opens for
 * the right printer. Save results come back as a view-model message, which is shown in a snackbar
 * and then cleared.
 */
package com.lanmedex.miorders.ui.settings

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lanmedex.miorders.print.PrinterConnectionType
import timber.log.Timber

/**
 * The composable owns all form state itself. It reaches the view model only to load the stored
 * values, save, clear, read the saved message and list paired devices. onBack is called only from
 * the top bar's back icon.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    // Each form value is kept with rememberSaveable, so it survives rotation and restoration after
    // the process is recreated. Ports and the font scale stay as strings while being edited and
    // are parsed only when the printer save button is pressed.
    var baseUrl by rememberSaveable { mutableStateOf("") }
    var consumerKey by rememberSaveable { mutableStateOf("") }
    var consumerSecret by rememberSaveable { mutableStateOf("") }
    var pickupColorHex by rememberSaveable { mutableStateOf("") }
    var deliveryColorHex by rememberSaveable { mutableStateOf("") }
    var fulfillmentBadgeColorHex by rememberSaveable { mutableStateOf("") }
    var printer1Name by rememberSaveable { mutableStateOf("") }
    var printer1Host by rememberSaveable { mutableStateOf("") }
    var printer1PortStr by rememberSaveable { mutableStateOf("") }
    // Starts as WIFI until the stored settings replace it. An enum can be held by rememberSaveable
    // because Kotlin enums are Serializable.
    var printer1ConnectionType by rememberSaveable { mutableStateOf(PrinterConnectionType.WIFI) }
    var printer1BtAddress by rememberSaveable { mutableStateOf("") }
    var printer2Name by rememberSaveable { mutableStateOf("") }
    var printer2Host by rememberSaveable { mutableStateOf("") }
    var printer2PortStr by rememberSaveable { mutableStateOf("") }
    var printer2ConnectionType by rememberSaveable { mutableStateOf(PrinterConnectionType.WIFI) }
    var printer2BtAddress by rememberSaveable { mutableStateOf("") }
    // Open state of each printer's connection dropdown, one flag per slot, so the two menus open
    // independently.
    var printer1Expanded by rememberSaveable { mutableStateOf(false) }
    var printer2Expanded by rememberSaveable { mutableStateOf(false) }
    // Starts at "1.0" so the field shows a usable scale before the stored value arrives.
    var receiptFontScaleStr by rememberSaveable { mutableStateOf("1.0") }
    // The printer slot, 1 or 2, that the paired-device dialog is open for. Null keeps the dialog
    // hidden.
    var showBtPickerForPrinter by rememberSaveable { mutableStateOf<Int?>(null) }
    // The slot waiting on the Bluetooth permission result. It is saveable so that it is still set
    // if the activity is recreated while the system permission prompt is showing.
    var pendingBtPickerSlot by rememberSaveable { mutableStateOf<Int?>(null) }
    val context = androidx.compose.ui.platform.LocalContext.current
    // Handles the BLUETOOTH_CONNECT request. When permission is granted, it opens the picker for
    // the slot that asked; when it is denied, nothing opens. In both cases the pending slot is
    // cleared afterwards.
    val btPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted && pendingBtPickerSlot != null) {
            showBtPickerForPrinter = pendingBtPickerSlot
        }
        pendingBtPickerSlot = null
    }
    // Status colours are kept as hex text. As with the other colour fields, blank text means the
    // default colour is used.
    var statusWaitingColorHex by rememberSaveable { mutableStateOf("") }
    var statusPrintedColorHex by rememberSaveable { mutableStateOf("") }
    var statusCompletedColorHex by rememberSaveable { mutableStateOf("") }
    // Set once the stored settings have filled the form, so a recreated screen keeps its edits.
    var storedSettingsLoaded by rememberSaveable { mutableStateOf(false) }
    // collectAsState turns the view model's message into Compose state. Each new message
    // recomposes the screen and restarts the snackbar effect below.
    val savedMessage = viewModel.savedMessage.collectAsState()
    // Plain remember is enough here. After a recreation the effect below runs again with whatever
    // message the view model still holds.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the message, so a new message cancels any snackbar effect in progress and starts a
    // fresh one. showSnackbar suspends while the snackbar is visible.
    LaunchedEffect(savedMessage.value) {
        savedMessage.value?.let {
            snackbarHostState.showSnackbar(it, duration = SnackbarDuration.Short)
            // Reached only after showSnackbar returns, when the short duration ends or the
            // snackbar is dismissed. If the effect is cancelled first, by a new message or by
            // leaving the screen, this call is skipped.
            viewModel.clearSavedMessage()
        }
    }

    // LaunchedEffect(Unit) runs each time this screen enters composition. The stored settings
    // passed to the callback fill the saveable form state only the first time, so edits restored
    // after a recreation are kept. Numbers become text for the fields, e.g. port 9100 becomes
    // "9100" and font scale 1.0 becomes "1.0".
    LaunchedEffect(Unit) {
        // The callback receives twelve values in this order and each is assigned by name below. A
        // new stored setting must be added both to this parameter list and to these assignments,
        // or the form will keep showing its blank starting value.
        if (!storedSettingsLoaded) viewModel.loadCurrent { url, key, secret, printer1, printer2, fontScale, pickup, delivery, fulfillmentBadge, statusWaiting, statusPrinted, statusCompleted ->
            baseUrl = url
            consumerKey = key
            consumerSecret = secret
            receiptFontScaleStr = fontScale.toString()
            pickupColorHex = pickup
            deliveryColorHex = delivery
            fulfillmentBadgeColorHex = fulfillmentBadge
            statusWaitingColorHex = statusWaiting
            statusPrintedColorHex = statusPrinted
            statusCompletedColorHex = statusCompleted
            printer1Name = printer1.name
            printer1Host = printer1.host
            printer1PortStr = printer1.port.toString()
            printer1ConnectionType = printer1.connectionType
            // A null stored address becomes empty text, and every blank check on this screen reads
            // that as no device selected.
            printer1BtAddress = printer1.bluetoothAddress.orEmpty()
            printer2Name = printer2.name
            printer2Host = printer2.host
            printer2PortStr = printer2.port.toString()
            printer2ConnectionType = printer2.connectionType
            printer2BtAddress = printer2.bluetoothAddress.orEmpty()
            // Set only after every field has been assigned, so the flag becomes true only once the
            // form holds all the stored values.
            storedSettingsLoaded = true
        }
    }
    // The Scaffold's inner padding is applied before verticalScroll and the 16.dp padding after
    // it. As a result the scroll area stops at the top bar, while the 16.dp margin scrolls along
    // with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings", style = MaterialTheme.typography.headlineSmall) },
                navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // API section. Its three values are saved together by one button, separately from the
            // colour and printer sections.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        "WooCommerce server",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        "Store URL and API credentials. JSON feed and orders use same API.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // No trimming or URL check happens here before saveApi receives the text. The
                    // placeholder is only a hint and is never saved.
                    OutlinedTextField(
                        value = baseUrl,
                        onValueChange = { baseUrl = it },
                        label = { Text("Store base URL") },
                        placeholder = { Text("https://your-store.example") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = consumerKey,
                        onValueChange = { consumerKey = it },
                        label = { Text("Consumer Key") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = consumerSecret,
                        onValueChange = { consumerSecret = it },
                        label = { Text("Consumer Secret") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Enabled only when all three fields hold non-whitespace text. For
                        // example, a key of only spaces keeps Save disabled.
                        Button(
                            onClick = {
                                viewModel.saveApi(baseUrl, consumerKey, consumerSecret)
                            },
                            enabled = baseUrl.isNotBlank() && consumerKey.isNotBlank() && consumerSecret.isNotBlank(),
                            modifier = Modifier.weight(1f)
                        ) {
                            Text("Save")
                        }
                        // Always enabled. It calls only viewModel.clear() and leaves the local
                        // fields as they are, so the form still shows the old values until they
                        // are edited or the screen is loaded afresh.
                        OutlinedButton(
                            onClick = { viewModel.clear() },
                            modifier = Modifier.weight(1f)
                        ) {
                            Text("Clear")
                        }
                    }
                }
            }
            // Colour section. Each of the six fields is validated as it is typed, previewed below,
            // and saved together by the single button at the end.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        "Display colours",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        "Hex colour for label (e.g. #RRGGBB). Leave empty for default. Status colours affect card left border; others affect type/mode badges.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Accepts exactly six hex digits with an optional leading '#'. For example,
                    // "#1565C0" and "1565c0" pass, while "#FFF" (three digits), "#FF1565C0" (eight
                    // digits) and " #1565C0" (leading space) fail.
                    val hexColorPattern = Regex("^#?[0-9A-Fa-f]{6}$")
                    // Blank text counts as valid because a blank field falls back to a default
                    // colour in the preview.
                    fun isValidHexOrEmpty(hex: String) = hex.isBlank() || hexColorPattern.matches(hex)
                    // isError marks only non-blank text that fails the pattern, so an empty field
                    // is never shown in the error state.
                    OutlinedTextField(
                        value = deliveryColorHex,
                        onValueChange = { deliveryColorHex = it },
                        label = { Text("Delivery type colour (left border)") },
                        placeholder = { Text("#1565C0") },
                        singleLine = true,
                        isError = deliveryColorHex.isNotBlank() && !isValidHexOrEmpty(deliveryColorHex),
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = pickupColorHex,
                        onValueChange = { pickupColorHex = it },
                        label = { Text("Pickup type colour (left border)") },
                        placeholder = { Text("#00838F") },
                        singleLine = true,
                        isError = pickupColorHex.isNotBlank() && !isValidHexOrEmpty(pickupColorHex),
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = fulfillmentBadgeColorHex,
                        onValueChange = { fulfillmentBadgeColorHex = it },
                        label = { Text("Fulfilment badge colour (PICKUP/DELIVERY label)") },
                        placeholder = { Text("#00838F") },
                        singleLine = true,
                        isError = fulfillmentBadgeColorHex.isNotBlank() && !isValidHexOrEmpty(fulfillmentBadgeColorHex),
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = statusWaitingColorHex,
                        onValueChange = { statusWaitingColorHex = it },
                        label = { Text("Status: Waiting (card border)") },
                        placeholder = { Text("#D84315") },
                        singleLine = true,
                        isError = statusWaitingColorHex.isNotBlank() && !isValidHexOrEmpty(statusWaitingColorHex),
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = statusPrintedColorHex,
                        onValueChange = { statusPrintedColorHex = it },
                        label = { Text("Status: Printed (card border)") },
                        placeholder = { Text("#FFA000") },
                        singleLine = true,
                        isError = statusPrintedColorHex.isNotBlank() && !isValidHexOrEmpty(statusPrintedColorHex),
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = statusCompletedColorHex,
                        onValueChange = { statusCompletedColorHex = it },
                        label = { Text("Status: Completed (card border)") },
                        placeholder = { Text("#388E3C") },
                        singleLine = true,
                        isError = statusCompletedColorHex.isNotBlank() && !isValidHexOrEmpty(statusCompletedColorHex),
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Preview row
                    Text("Preview", style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 8.dp))
                    // Each preview falls back when its text is blank or cannot be parsed.
                    // parseHexColor is looser than the pattern: "FF1565C0" becomes "#FF1565C0",
                    // which Android parses as an ARGB colour. The preview then shows that colour
                    // while the field is in error and Save colours is disabled.
                    val deliveryPreview = parseHexColor(deliveryColorHex) ?: MaterialTheme.colorScheme.primary
                    val pickupPreview = parseHexColor(pickupColorHex) ?: MaterialTheme.colorScheme.secondary
                    // The badge preview falls back to the pickup preview. So with both the badge
                    // and pickup fields blank, it shows the theme's secondary colour.
                    val fulfillmentBadgePreview = parseHexColor(fulfillmentBadgeColorHex) ?: pickupPreview
                    // The status fallbacks are fixed ARGB constants whose RGB parts are the same
                    // values shown as these fields' placeholders.
                    val waitingPreview = parseHexColor(statusWaitingColorHex) ?: Color(0xFFD84315)
                    val printedPreview = parseHexColor(statusPrintedColorHex) ?: Color(0xFFFFA000)
                    val completedPreview = parseHexColor(statusCompletedColorHex) ?: Color(0xFF388E3C)
                    // Each bar is a fixed-height box filled with its colour across a fraction of
                    // the row width: 0.3 for the type bar and 0.45 for the status bars.
                    Column(modifier = Modifier.padding(vertical = 4.dp)) {
                        Text("Type", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Box(modifier = Modifier.fillMaxWidth().height(28.dp).padding(vertical = 2.dp)) {
                            Box(modifier = Modifier.padding(vertical = 2.dp).fillMaxWidth(0.3f).height(24.dp).background(deliveryPreview, RectangleShape))
                        }
                        Text("Delivery", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Box(modifier = Modifier.padding(vertical = 4.dp)) {
                            // The DELIVERY and PICKUP labels are both drawn in the badge colour,
                            // because a single setting serves both labels.
                            Text("DELIVERY", style = MaterialTheme.typography.labelLarge, color = fulfillmentBadgePreview, fontWeight = FontWeight.Bold)
                        }
                        Text("Pickup", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Box(modifier = Modifier.padding(vertical = 4.dp)) {
                            Text("PICKUP", style = MaterialTheme.typography.labelLarge, color = fulfillmentBadgePreview, fontWeight = FontWeight.Bold)
                        }
                        Text("Status", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Box(modifier = Modifier.fillMaxWidth().height(28.dp).padding(vertical = 2.dp)) {
                            Box(modifier = Modifier.padding(vertical = 2.dp).fillMaxWidth(0.45f).height(24.dp).background(waitingPreview, RectangleShape))
                        }
                        Text("Printed", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Box(modifier = Modifier.fillMaxWidth().height(28.dp).padding(vertical = 2.dp)) {
                            Box(modifier = Modifier.padding(vertical = 2.dp).fillMaxWidth(0.45f).height(24.dp).background(printedPreview, RectangleShape))
                        }
                        Text("Completed", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Box(modifier = Modifier.fillMaxWidth().height(28.dp).padding(vertical = 2.dp)) {
                            Box(modifier = Modifier.padding(vertical = 2.dp).fillMaxWidth(0.45f).height(24.dp).background(completedPreview, RectangleShape))
                        }
                    }
                    // Arguments are passed in the order pickup, delivery, badge, waiting, printed,
                    // completed, which differs from the on-screen order where delivery comes
                    // first. Each value is trimmed, so a field holding only spaces is saved as an
                    // empty string.
                    Button(
                        onClick = {
                            viewModel.saveOrderColors(pickupColorHex.trim(), deliveryColorHex.trim(), fulfillmentBadgeColorHex.trim(), statusWaitingColorHex.trim(), statusPrintedColorHex.trim(), statusCompletedColorHex.trim())
                        },
                        enabled = (deliveryColorHex.isBlank() || isValidHexOrEmpty(deliveryColorHex)) &&
                            (pickupColorHex.isBlank() || isValidHexOrEmpty(pickupColorHex)) &&
                            (fulfillmentBadgeColorHex.isBlank() || isValidHexOrEmpty(fulfillmentBadgeColorHex)) &&
                            (statusWaitingColorHex.isBlank() || isValidHexOrEmpty(statusWaitingColorHex)) &&
                            (statusPrintedColorHex.isBlank() || isValidHexOrEmpty(statusPrintedColorHex)) &&
                            (statusCompletedColorHex.isBlank() || isValidHexOrEmpty(statusCompletedColorHex)),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Save colours")
                    }
                }
            }
            // Printer section. It holds the shared font scale, two printer slots and one button
            // that saves all of them.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        "Printers",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        "Connection: Network (IP), Bluetooth Serial Port, or Bluetooth LE (iOS/iPad BLE printers). Receipt font scale: 1.0 = normal.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Not validated while typing. The text is parsed only when the printer save
                    // button is pressed.
                    OutlinedTextField(
                        value = receiptFontScaleStr,
                        onValueChange = { receiptFontScaleStr = it },
                        label = { Text("Receipt font scale") },
                        placeholder = { Text("1.0") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    // Printer 1
                    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The name also serves as the label in the "Selected:" line, and
                            // picking a paired device fills it only while it is empty.
                            OutlinedTextField(
                                value = printer1Name,
                                onValueChange = { printer1Name = it },
                                label = { Text("Name") },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = { Text("e.g. Device2 Kitchen") }
                            )
                            // Pairs each connection type with its menu label. If the current type
                            // is not among these pairs, the field shows "Network (IP)".
                            val printer1TypeOptions = listOf(PrinterConnectionType.WIFI to "Network (IP)", PrinterConnectionType.BLUETOOTH to "Bluetooth (paired)", PrinterConnectionType.BLE to "Bluetooth LE (iOS BLE)")
                            ExposedDropdownMenuBox(expanded = printer1Expanded, onExpandedChange = { printer1Expanded = it }) {
                                // Read-only with an empty onValueChange, so the field only
                                // displays the chosen label. menuAnchor positions the menu against
                                // this field.
                                OutlinedTextField(
                                    value = printer1TypeOptions.find { it.first == printer1ConnectionType }?.second ?: "Network (IP)",
                                    onValueChange = {},
                                    label = { Text("Connection") },
                                    readOnly = true,
                                    modifier = Modifier.menuAnchor().fillMaxWidth(),
                                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = printer1Expanded) }
                                )
                                ExposedDropdownMenu(expanded = printer1Expanded, onDismissRequest = { printer1Expanded = false }) {
                                    // One item per option. Clicking an item sets this slot's type,
                                    // which immediately switches which inputs are shown below.
                                    printer1TypeOptions.forEach { (value, label) ->
                                        DropdownMenuItem(
                                            text = { Text(label) },
                                            onClick = { printer1ConnectionType = value },
                                            colors = MenuDefaults.itemColors(textColor = MaterialTheme.colorScheme.onSurface)
                                        )
                                    }
                                }
                            }
                            // WIFI shows host and port, BLUETOOTH shows the paired-device picker,
                            // and any other type falls to the BLE branch. The BLE button and the
                            // classic picker read and write the same address state, so switching
                            // between them keeps an address already chosen.
                            if (printer1ConnectionType == PrinterConnectionType.WIFI) {
                                OutlinedTextField(
                                    value = printer1Host,
                                    onValueChange = { printer1Host = it },
                                    label = { Text("IP address") },
                                    placeholder = { Text("192.168.1.50") },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true
                                )
                                // Free text, parsed when the printer save button is pressed.
                                OutlinedTextField(
                                    value = printer1PortStr,
                                    onValueChange = { printer1PortStr = it },
                                    label = { Text("Port") },
                                    placeholder = { Text("9100") },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true
                                )
                            } else if (printer1ConnectionType == PrinterConnectionType.BLUETOOTH) {
                                Text("Bluetooth Serial Port (Classic)", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                    // The pending slot is set before the permission check so the
                                    // launcher callback knows which slot asked. On the granted
                                    // path it is cleared at once and the dialog opens directly.
                                    OutlinedButton(
                                        onClick = {
                                            Timber.d("Printer 1: Choose button clicked")
                                            pendingBtPickerSlot = 1
                                            val hasPerm = hasClassicBluetoothPermission(context)
                                            Timber.d("Printer 1: Permission check - hasPerm=$hasPerm")
                                            if (hasPerm) {
                                                Timber.d("Printer 1: Has permission, showing picker now")
                                                showBtPickerForPrinter = 1
                                                pendingBtPickerSlot = null
                                            } else {
                                                Timber.d("Printer 1: No permission, requesting it")
                                                // Starts the system permission request. The picker
                                                // opens later from the launcher callback, and only
                                                // if the user grants the permission.
                                                btPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
                                            }
                                        },
                                        modifier = Modifier.weight(1f)
                                    ) {
                                        // Decorative icon with no content description, so
                                        // accessibility services read only the button text.
                                        Icon(Icons.Default.Bluetooth, contentDescription = null, modifier = Modifier.size(18.dp))
                                        Spacer(Modifier.width(8.dp))
                                        Text("Choose paired device")
                                    }
                                    // The clear icon appears only once an address is set. It
                                    // clears the address but keeps the name.
                                    if (printer1BtAddress.isNotBlank()) {
                                        IconButton(onClick = { printer1BtAddress = "" }) {
                                            Icon(Icons.Default.Clear, contentDescription = "Clear selection")
                                        }
                                    }
                                }
                                if (printer1BtAddress.isNotBlank()) {
                                    // Shows the printer's name when it has one, otherwise the raw
                                    // address. For example, name "Kitchen" shows "Selected:
                                    // Kitchen", while a blank name shows the stored address.
                                    Text("Selected: ${printer1Name.ifBlank { printer1BtAddress }}", style = MaterialTheme.typography.bodySmall)
                                }
                            } else {
                                // PrinterConnectionType.BLE
                                BlePrinterSelectButton(
                                    address = printer1BtAddress,
                                    name = printer1Name,
                                    onAddressChange = { printer1BtAddress = it }
                                )
                            }
                            Text(
                                "Copies: one use Device1 or Device2.",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    // Printer 2
                    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                        // Same layout and rules as printer 1, but reading and writing the printer
                        // 2 state. Only the placeholders differ.
                        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(
                                value = printer2Name,
                                onValueChange = { printer2Name = it },
                                label = { Text("Name") },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = { Text("e.g. Device1 Kitchen") }
                            )
                            val printer2TypeOptions = listOf(PrinterConnectionType.WIFI to "Network (IP)", PrinterConnectionType.BLUETOOTH to "Bluetooth (paired)", PrinterConnectionType.BLE to "Bluetooth LE (iOS BLE)")
                            // Uses its own expanded flag, so opening this menu does not open
                            // printer 1's.
                            ExposedDropdownMenuBox(expanded = printer2Expanded, onExpandedChange = { printer2Expanded = it }) {
                                OutlinedTextField(
                                    value = printer2TypeOptions.find { it.first == printer2ConnectionType }?.second ?: "Network (IP)",
                                    onValueChange = {},
                                    label = { Text("Connection") },
                                    readOnly = true,
                                    modifier = Modifier.menuAnchor().fillMaxWidth(),
                                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = printer2Expanded) }
                                )
                                ExposedDropdownMenu(expanded = printer2Expanded, onDismissRequest = { printer2Expanded = false }) {
                                    printer2TypeOptions.forEach { (value, label) ->
                                        DropdownMenuItem(
                                            text = { Text(label) },
                                            onClick = { printer2ConnectionType = value },
                                            colors = MenuDefaults.itemColors(textColor = MaterialTheme.colorScheme.onSurface)
                                        )
                                    }
                                }
                            }
                            // Same branching as printer 1: WIFI fields, classic picker, or the BLE
                            // button for any other type.
                            if (printer2ConnectionType == PrinterConnectionType.WIFI) {
                                OutlinedTextField(
                                    value = printer2Host,
                                    onValueChange = { printer2Host = it },
                                    label = { Text("IP address") },
                                    placeholder = { Text("192.168.1.51") },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true
                                )
                                OutlinedTextField(
                                    value = printer2PortStr,
                                    onValueChange = { printer2PortStr = it },
                                    label = { Text("Port") },
                                    placeholder = { Text("9100") },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true
                                )
                            } else if (printer2ConnectionType == PrinterConnectionType.BLUETOOTH) {
                                Text("Bluetooth Serial Port (Classic)", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                    // Records slot 2 as pending. Both slots share one launcher and
                                    // one pending slot, so the last slot to ask is the one whose
                                    // picker opens after the permission is granted.
                                    OutlinedButton(
                                        onClick = {
                                            Timber.d("Printer 2: Choose button clicked")
                                            pendingBtPickerSlot = 2
                                            val hasPerm = hasClassicBluetoothPermission(context)
                                            Timber.d("Printer 2: Permission check - hasPerm=$hasPerm")
                                            if (hasPerm) {
                                                Timber.d("Printer 2: Has permission, showing picker now")
                                                showBtPickerForPrinter = 2
                                                pendingBtPickerSlot = null
                                            } else {
                                                Timber.d("Printer 2: No permission, requesting it")
                                                btPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
                                            }
                                        },
                                        modifier = Modifier.weight(1f)
                                    ) {
                                        Icon(Icons.Default.Bluetooth, contentDescription = null, modifier = Modifier.size(18.dp))
                                        Spacer(Modifier.width(8.dp))
                                        Text("Choose paired device")
                                    }
                                    // Clears printer 2's address only. Its name is kept.
                                    if (printer2BtAddress.isNotBlank()) {
                                        IconButton(onClick = { printer2BtAddress = "" }) {
                                            Icon(Icons.Default.Clear, contentDescription = "Clear selection")
                                        }
                                    }
                                }
                                if (printer2BtAddress.isNotBlank()) {
                                    Text("Selected: ${printer2Name.ifBlank { printer2BtAddress }}", style = MaterialTheme.typography.bodySmall)
                                }
                            } else {
                                // PrinterConnectionType.BLE
                                BlePrinterSelectButton(
                                    address = printer2BtAddress,
                                    name = printer2Name,
                                    onAddressChange = { printer2BtAddress = it }
                                )
                            }
                        }
                    }
                    // Each click saves both printers and the font scale together, whatever
                    // connection type is selected. Host, port and address are all passed, even
                    // when their fields are hidden. A port that is not a number is saved as 9100. Font scale
                    // text that does not parse as a Double, such as "" or "1,2", is saved as 1.0.
                    Button(
                        onClick = {
                            viewModel.savePrinters(
                                printer1ConnectionType, printer1Host, printer1PortStr.toIntOrNull() ?: 9100, printer1Name, printer1BtAddress,
                                printer2ConnectionType, printer2Host, printer2PortStr.toIntOrNull() ?: 9100, printer2Name, printer2BtAddress,
                                (receiptFontScaleStr.toDoubleOrNull() ?: 1.0).toFloat()
                            )
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Save printer settings")
                    }
                    Text(
                        "Print test below sends a test page to Printer 1 selected above (does not need saving first).",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // Shown whenever a slot is set, either directly from a Choose button or from the
            // permission callback after permission is granted.
            if (showBtPickerForPrinter != null) {
                // Copied to a local value so the title and the row click handlers all use the slot
                // the dialog was opened for.
                val printerSlot = showBtPickerForPrinter!!
                // This is called on every recomposition while the dialog is open. Each entry is
                // destructured below as (address, name).
                val devices = viewModel.getPairedBluetoothDevices()
                // Dismissing by tapping outside only hides the dialog and leaves the slot's
                // address and name unchanged.
                AlertDialog(
                    onDismissRequest = { showBtPickerForPrinter = null },
                    title = { Text("Select printer for Printer $printerSlot") },
                    text = {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .verticalScroll(rememberScrollState())
                        ) {
                            // Starts at the slot's current address so its radio button is
                            // preselected. It is kept with remember inside the dialog content, so
                            // it starts over each time the dialog opens.
                            var selectedAddress by remember { mutableStateOf(if (printerSlot == 1) printer1BtAddress else printer2BtAddress) }
                            // Each paired device becomes a row with a radio button beside its name
                            // and address. The rows sit in a scrolling column, so a long list
                            // stays within the dialog.
                            devices.forEach { (address, name) ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    RadioButton(
                                        selected = selectedAddress == address,
                                        onClick = {
                                            selectedAddress = address
                                            if (printerSlot == 1) {
                                                // Picking a device stores its address and copies its
                                                // name only when the slot's name is blank, so a name
                                                // the user typed is kept. The dialog then closes, so
                                                // one tap both selects and confirms.
                                                printer1BtAddress = address
                                                if (printer1Name.isBlank()) printer1Name = name
                                            } else {
                                                printer2BtAddress = address
                                                if (printer2Name.isBlank()) printer2Name = name
                                            }
                                            showBtPickerForPrinter = null
                                        }
                                    )
                                    Column(modifier = Modifier.padding(start = 8.dp)) {
                                        Text(name, style = MaterialTheme.typography.bodyMedium)
                                        Text(address, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    }
                                }
                            }
                            // Shown instead of rows when no paired devices are returned, so the
                            // dialog is never left empty.
                            if (devices.isEmpty()) {
                                Text("No paired devices. Pair your printer in Android Settings → Bluetooth first.")
                            }
                        }
                    },
                    confirmButton = {
                        TextButton(onClick = { showBtPickerForPrinter = null }) {
                            // Cancel only hides the dialog. The slot's address and name stay as
                            // they were before it opened.
                            Text("Cancel")
                        }
                    }
                )
            }
            // Bottom spacing for scroll
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

// Returns null when the text, given its leading '#' if it has none, is not a colour that Android can
// parse.
private fun parseHexColor(hex: String): Color? =
    runCatching { Color(android.graphics.Color.parseColor("#" + hex.removePrefix("#"))) }.getOrNull()
