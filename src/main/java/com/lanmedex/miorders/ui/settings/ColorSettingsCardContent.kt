/*
 * Lays out six hex colour rows under two subheadings, each row a text field beside a 40dp preview
 * swatch, with one save button at the end. The caller passes in the states, so it sets their
 * initial text and keeps them across recompositions. This function only reads them for display and
 * writes them on each keystroke. Swatches and the order list both read the text through
 * parseHexColor, so a value that previews as a colour here is read the same way when the list
 * draws it.
 */
package com.lanmedex.miorders.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lanmedex.miorders.ui.orders.parseHexColor

/**
 * Color editor for order cards and list-view statuses. Each of the six states belongs to the
 * caller and is written directly by its text field as the user types.
 */
@Composable
private fun ColumnScope.ColorSettingsCardContent(
    deliveryColorHex: MutableState<String>,
    pickupColorHex: MutableState<String>,
    fulfillmentBadgeColorHex: MutableState<String>,
    statusWaitingColorHex: MutableState<String>,
    statusPrintedColorHex: MutableState<String>,
    statusCompletedColorHex: MutableState<String>,
    viewModel: SettingsViewModel
) {
    // A nested padded Column, so the 12dp spacing applies between every heading and row inside it.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Colors", style = MaterialTheme.typography.titleMedium)
        Text(
            "Order cards",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The 1f and 0.3f weights split the width left after the 8dp gap, so the swatch gets 0.3 /
        // 1.3, about 23%. For example, 268dp left gives roughly a 206dp field and a 62dp swatch.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The delivery colour becomes the left stripe of cards for orders that are not pickup
            // orders. The text is stored untouched, with no trimming or check, so a half-typed
            // value stays in the state.
            OutlinedTextField(
                value = deliveryColorHex.value,
                onValueChange = { deliveryColorHex.value = it },
                label = { Text("Delivery (hex e.g. #EF4444)") },
                modifier = Modifier.weight(1f),
                singleLine = true
            )
            // The swatch previews the typed text live. While parseHexColor returns null for the
            // current text, it shows the theme surface color instead.
            Box(
                modifier = Modifier
                    .height(40.dp)
                    .weight(0.3f)
                    .background(
                        parseHexColor(deliveryColorHex.value) ?: MaterialTheme.colorScheme.surface
                    )
            )
        }
        // The pickup colour becomes the stripe of pickup orders. While the badge colour is unset
        // or unreadable, it is also the colour of the badge label.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Writes the state directly, as the delivery field does; nothing reads the text until
            // the swatch passes it through parseHexColor.
            OutlinedTextField(
                value = pickupColorHex.value,
                onValueChange = { pickupColorHex.value = it },
                label = { Text("Pickup (hex e.g. #F59E0B)") },
                modifier = Modifier.weight(1f),
                singleLine = true
            )
            // Keep weight 0.3f as in the delivery row, so this swatch and its field keep the same
            // widths as the other rows.
            Box(
                modifier = Modifier
                    .height(40.dp)
                    .weight(0.3f)
                    .background(
                        parseHexColor(pickupColorHex.value) ?: MaterialTheme.colorScheme.surface
                    )
            )
        }
        // The rows below hold list-view colors. They are saved by the same button as the
        // order-card rows above.
        Text(
            "List view status",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The list draws the PICKUP/DELIVERY label text in this colour.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedTextField(
                value = fulfillmentBadgeColorHex.value,
                onValueChange = { fulfillmentBadgeColorHex.value = it },
                label = { Text("Fulfillment badge (hex)") },
                modifier = Modifier.weight(1f),
                singleLine = true
            )
            // Unlike the order-card rows, which fall back to surface, this swatch falls back to
            // the theme primary color.
            Box(
                modifier = Modifier
                    .height(40.dp)
                    .weight(0.3f)
                    .background(
                        parseHexColor(fulfillmentBadgeColorHex.value)
                            ?: MaterialTheme.colorScheme.primary
                    )
            )
        }
        // The list uses these three status colours for the card border, chosen by each order's
        // effective status. Each swatch fallback below is the same constant OrderCard uses for
        // that status. So when the text is empty or unreadable, the preview matches what the list
        // shows.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedTextField(
                value = statusWaitingColorHex.value,
                onValueChange = { statusWaitingColorHex.value = it },
                label = { Text("Status: Waiting (hex)") },
                modifier = Modifier.weight(1f),
                singleLine = true
            )
            // The three status rows fall back to fixed colors, not theme colors, so their fallback
            // preview does not change with the theme.
            Box(
                modifier = Modifier
                    .height(40.dp)
                    .weight(0.3f)
                    .background(
                        parseHexColor(statusWaitingColorHex.value) ?: Color(0xFFFFF59D)
                    )
            )
        }
        // This is the Printed row; its fallback is the constant OrderCard uses for a printed card
        // without a readable colour.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedTextField(
                value = statusPrintedColorHex.value,
                onValueChange = { statusPrintedColorHex.value = it },
                label = { Text("Status: Printed (hex)") },
                modifier = Modifier.weight(1f),
                singleLine = true
            )
            // Live preview of the printed colour, which updates on every keystroke because it
            // reads the same state the field writes.
            Box(
                modifier = Modifier
                    .height(40.dp)
                    .weight(0.3f)
                    .background(parseHexColor(statusPrintedColorHex.value) ?: Color(0xFFC8E6C9))
            )
        }
        // This is the Completed row. As with Waiting and Printed, its preview fallback equals
        // OrderCard's, so keep the two in step if either changes.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedTextField(
                value = statusCompletedColorHex.value,
                onValueChange = { statusCompletedColorHex.value = it },
                label = { Text("Status: Completed (hex)") },
                modifier = Modifier.weight(1f),
                singleLine = true
            )
            Box(
                modifier = Modifier
                    .height(40.dp)
                    .weight(0.3f)
                    .background(parseHexColor(statusCompletedColorHex.value) ?: Color(0xFF4CAF50))
            )
        }
        // Typing only changes the local states. Nothing reaches the view model until this tap,
        // which writes all six values exactly as typed, pickup before delivery, including any that
        // preview as a fallback.
        Button(
            onClick = SaveOrderColorsClick(
                viewModel,
                pickupColorHex,
                deliveryColorHex,
                fulfillmentBadgeColorHex,
                statusWaitingColorHex,
                statusPrintedColorHex,
                statusCompletedColorHex
            ),
            modifier = Modifier.fillMaxWidth()
        ) { Text("Save colors") }
    }
}
