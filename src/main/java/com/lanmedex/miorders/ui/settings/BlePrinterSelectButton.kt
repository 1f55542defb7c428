/*
 * Lets the user pick a Bluetooth LE device address for a printer setting. A button checks or
 * requests the scan permissions and then sets scanning. That one flag shows the picker dialog and,
 * through a DisposableEffect, runs the LE scan for exactly as long as the dialog is shown. Found
 * devices collect in a state list that the dialog displays. The parent owns address and name and
 * receives each choice or clear through onAddressChange.
 */
package com.lanmedex.miorders.ui.settings

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** True when the app may connect to paired Bluetooth devices (BLUETOOTH_CONNECT on Android 12+). */
fun hasClassicBluetoothPermission(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
        context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

/**
 * Below Android 12 this is always true and no runtime permission is checked. From Android 12 on,
 * both SCAN and CONNECT must be granted.
 */
private fun hasBleScanPermission(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
        (context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
            hasClassicBluetoothPermission(context))

/**
 * Scans for Bluetooth LE devices while its picker is open and hands the chosen device's address
 * to [onAddressChange]. The choice is shown like the paired-device picker's.
 */
@SuppressLint("MissingPermission")
@Composable
fun BlePrinterSelectButton(address: String, name: String, onAddressChange: (String) -> Unit) {
    val context = LocalContext.current
    // This single flag opens the dialog and keeps the scan running; every close path sets it back
    // to false.
    var scanning by remember { mutableStateOf(false) }
    // (address, name) of each device seen by the scan, in the order found
    val found = remember { mutableStateListOf<Pair<String, String>>() }
    // After the permission prompt, scanning starts only if every requested permission was granted;
    // a partial grant leaves the picker closed.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted -> scanning = granted.values.all { it } }
    Text("Bluetooth LE", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // When the permission is already held, the scan starts straight away; otherwise the
        // prompt's result decides.
        OutlinedButton(
            onClick = {
                if (hasBleScanPermission(context)) {
                    scanning = true
                } else {
                    permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT))
                }
            },
            modifier = Modifier.weight(1f)
        ) {
            Icon(Icons.Default.Bluetooth, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text("Scan for BLE printers")
        }
        // Clearing sends an empty address. This also hides the Selected line below, since both
        // checks use isNotBlank.
        if (address.isNotBlank()) {
            IconButton(onClick = { onAddressChange("") }) {
                Icon(Icons.Default.Clear, contentDescription = "Clear selection")
            }
        }
    }
    if (address.isNotBlank()) {
        Text("Selected: ${name.ifBlank { address }}", style = MaterialTheme.typography.bodySmall)
    }
    if (scanning) {
        // The effect exists only while scanning is true. It starts the scan on entry, and its
        // onDispose stops the scan when the dialog closes or the screen leaves composition, so no
        // scan outlives the picker.
        DisposableEffect(Unit) {
            // Cleared at start so that each opening lists only the devices seen in that scan.
            found.clear()
            // Every step is null-safe: without a manager, adapter or LE scanner, no scan starts
            // and the dialog keeps showing the searching text.
            val scanner = context.getSystemService(BluetoothManager::class.java)?.adapter?.bluetoothLeScanner
            val callback = object : ScanCallback() {
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    val device = result.device
                    // Results repeat, so a device is added only on its first sighting by address.
                    // When a device reports no name, its address doubles as the name.
                    if (found.none { it.first == device.address }) found += device.address to (device.name ?: device.address)
                }
            }
            scanner?.startScan(callback)
            onDispose { scanner?.stopScan(callback) }
        }
        AlertDialog(
            onDismissRequest = { scanning = false },
            title = { Text("Select Bluetooth LE printer") },
            text = {
                Column {
                    // Choosing a device reports its address and closes the dialog, which disposes
                    // the effect and stops the scan.
                    found.forEach { (deviceAddress, deviceName) ->
                        TextButton(onClick = { onAddressChange(deviceAddress); scanning = false }) {
                            Column(modifier = Modifier.fillMaxWidth()) {
                                Text(deviceName, style = MaterialTheme.typography.bodyMedium)
                                Text(deviceAddress, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                    if (found.isEmpty()) Text("Searching for Bluetooth LE devices…")
                }
            },
            confirmButton = { TextButton(onClick = { scanning = false }) { Text("Cancel") } }
        )
    }
}
