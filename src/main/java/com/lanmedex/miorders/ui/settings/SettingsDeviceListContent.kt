/*
 * Renders a picker of paired devices, given as (address, name) pairs, and writes the chosen one
 * into caller-owned state for printer slot 1 or 2. Tapping a row stores that address in the slot
 * and fills the slot's name only if it is still blank. It then sets showBtPickerForPrinter to
 * null. The picker holds no state of its own, so every effect of a choice lands in the
 * MutableState values passed in.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Paired Bluetooth devices list for the printer picker. */
@Composable
private fun SettingsDeviceListContent(
    devices: List<Pair<String, String>>,
    slot: Int,
    printer1BtAddress: MutableState<String?>,
    printer1Name: MutableState<String>,
    printer2BtAddress: MutableState<String?>,
    printer2Name: MutableState<String>,
    showBtPickerForPrinter: MutableState<Int?>,
) {
    // An empty list shows only a hint message, and no rows or click handlers are built.
    if (devices.isEmpty()) {
        Text(
            "No paired Bluetooth devices. Pair your docket printer in system Settings first.",
            style = MaterialTheme.typography.bodyMedium
        )
    } else {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 360.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Rows are keyed by address, so each address must appear once, because Compose rejects
            // duplicate keys in a lazy list.
            items(
                devices,
                key = { it.first },
            ) { (addr, devName) ->
                TextButton(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        if (slot == 1) {
                            printer1BtAddress.value = addr
                            // A name already entered is kept, and only a blank one takes the
                            // device name: "" becomes the device name, but "Kitchen" stays as it
                            // is.
                            if (printer1Name.value.isBlank()) printer1Name.value = devName
                        } else {
                            // Any slot value other than 1 writes to printer 2 under the same rule.
                            printer2BtAddress.value = addr
                            if (printer2Name.value.isBlank()) printer2Name.value = devName
                        }
                        showBtPickerForPrinter.value = null
                    },
                ) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // When the device name is blank, the address is used as the title, so
                        // every row shows some text.
                        Text(
                            devName.ifBlank { addr },
                            style = MaterialTheme.typography.titleSmall,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        // The address line appears only under a real name, so a nameless device
                        // never shows its address twice.
                        if (devName.isNotBlank()) {
                            Text(
                                addr,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
    }
}
