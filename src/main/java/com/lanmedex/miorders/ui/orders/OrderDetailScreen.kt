/*
 * Shows one order as a Compose screen built on OrderDetailViewModel state flows. OrderDetailScreen
 * collects the order, its local status, the loading flag, the print status and the notify result,
 * and keeps the two dialog flags and the snackbar host in local state. The body shows the details
 * when an order exists, a spinner while loading, or a not-found message, with print, complete and
 * notify actions pinned below. Button and dialog choices call back into the view model, whose
 * updated flows recompose the screen. OrderDetailContent and LineItemCard lay out the cards, and
 * the private money helpers parse and format the amounts.
 */
package com.lanmedex.miorders.ui.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lanmedex.miorders.data.api.isPickupOrder
import com.lanmedex.miorders.data.local.LocalOrderStatus
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.ui.text.font.FontWeight
import com.lanmedex.miorders.data.api.OrderDto
import com.lanmedex.miorders.data.api.customerPhone
import com.lanmedex.miorders.data.api.fulfillmentDisplayLabel
import com.lanmedex.miorders.data.api.paymentStatusLabel
import com.lanmedex.miorders.data.api.toOrderItemsWithGroups
import com.lanmedex.miorders.data.local.displayName
import com.lanmedex.miorders.data.api.OrderItemWithGroups
import java.math.BigDecimal
import java.math.RoundingMode

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderDetailScreen(
    orderId: Long,
    onBack: () -> Unit,
    viewModel: OrderDetailViewModel = hiltViewModel()
) {
    // Each collectAsState subscribes to a view model flow and recomposes the screen whenever that
    // flow emits, so every UI decision below reads the latest value.
    val order by viewModel.order.collectAsState()
    val displayStatus by viewModel.displayStatus.collectAsState()
    val loadingDetail by viewModel.loadingDetail.collectAsState()
    val printStatus by viewModel.printStatus.collectAsState()
    val notifyResult by viewModel.notifyResult.collectAsState()
    // The dialog flags live in remember, so they survive recomposition but reset to false when the
    // screen leaves composition; buttons only set them and the dialogs at the end of the function
    // read them.
    var showCompleteConfirm by remember { mutableStateOf(false) }
    var showNotifyDialog by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Show notify-customer result as a snackbar, then clear it
    LaunchedEffect(notifyResult) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so the result is
        // cleared only after the message has been shown. Clearing it sets notifyResult to null,
        // which restarts this effect with null, and the let then does nothing.
        notifyResult?.let {
            snackbarHostState.showSnackbar(it.message, duration = SnackbarDuration.Short)
            viewModel.clearNotifyResult()
        }
    }

    // While the order is still null this is false, so the header colour is picked through the
    // delivery branch until the order arrives.
    val isPickup = order?.isPickupOrder() == true
    val pickupHex = viewModel.pickupColorHex
    val deliveryHex = viewModel.deliveryColorHex
    // The fulfilment type chooses which configured hex to use, and any failure falls back to
    // surfaceVariant. For example, a pickup order whose pickup hex makes parseHexColor return null
    // gets surfaceVariant, as does an order whose matching hex is null.
    val headerColor = when {
        isPickup && pickupHex != null -> parseHexColor(pickupHex) ?: MaterialTheme.colorScheme.surfaceVariant
        !isPickup && deliveryHex != null -> parseHexColor(deliveryHex) ?: MaterialTheme.colorScheme.surfaceVariant
        else -> MaterialTheme.colorScheme.surfaceVariant
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // Before the order loads, the title reads "Order #—".
                        Text("Order #${order?.id ?: "—"}")
                        // Missing name parts become empty strings and the result is trimmed. Both
                        // null gives " ", which trims to empty and shows "—"; only a first name
                        // "Ann" gives "Ann " and shows "Ann".
                        Text(
                            text = "${order?.billing?.firstName ?: ""} ${order?.billing?.lastName ?: ""}".trim().ifEmpty { "—" },
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The tint comes from contentColorFor the default top app bar container
                        // colour, so the arrow follows the theme's colour on that bar.
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = contentColorFor(androidx.compose.material3.TopAppBarDefaults.topAppBarColors().containerColor)
                        )
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // order is a delegated property, so Kotlin cannot smart-cast it after the null check,
            // and the non-null assertion is needed to pass it on.
            if (order != null) {
                // weight(1f) gives the scrolling details all the height left over after the action
                // column, which keeps the buttons at the bottom of the screen.
                OrderDetailContent(
                    order = order!!,
                    printStatus = printStatus,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    headerColor = headerColor,
                    localStatus = displayStatus
                )
            } else if (loadingDetail) {
                // The spinner and the not-found message take the same weighted space, so each is
                // centred in the area the details would fill.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator()
                }
            } else {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Order not found", style = MaterialTheme.typography.bodyLarge)
                }
            }

            // The actions appear only when an order exists, so the spinner and not-found states
            // show no buttons.
            if (order != null) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Only the WAITING status shows "Print"; PRINTED and COMPLETED both show
                        // "Re-print", and the button stays enabled in every status.
                        val printLabel = if (displayStatus == LocalOrderStatus.WAITING) "Print" else "Re-print"
                        // printToAllPrinters is called directly with no confirmation; its progress
                        // reaches the screen through printStatus, which is shown below the items.
                        Button(
                            onClick = { viewModel.printToAllPrinters() },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
                        ) {
                            Text(printLabel)
                        }
                        // Completion is allowed only from PRINTED, so a WAITING order has to be
                        // printed first and a COMPLETED order cannot be completed again. Clicking
                        // only opens the confirm dialog.
                        Button(
                            onClick = { showCompleteConfirm = true },
                            modifier = Modifier.weight(1f),
                            enabled = displayStatus == LocalOrderStatus.PRINTED
                        ) {
                            Text("Complete")
                        }
                    }
                    // This opens the minute picker; the customer is notified only when a minute
                    // value is chosen there.
                    Button(
                        onClick = { showNotifyDialog = true },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE65100))
                    ) {
                        Text("Notify Customer")
                    }
                }
            }
        }
    }

    // The view model is told to complete the order only from the confirm button. Cancel and a tap
    // outside just clear the flag.
    if (showCompleteConfirm) {
        AlertDialog(
            onDismissRequest = { showCompleteConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.markCompleted()
                        showCompleteConfirm = false
                    }
                ) { Text("Complete Order") }
            },
            dismissButton = {
                TextButton(onClick = { showCompleteConfirm = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Complete Order") },
            text = {
                Text("Order has been packed and ready?")
            }
        )
    }

    // The confirm slot is left empty because each minute button acts as the confirmation; Cancel
    // and dismissing close the dialog without notifying.
    if (showNotifyDialog) {
        AlertDialog(
            onDismissRequest = { showNotifyDialog = false },
            confirmButton = {},
            dismissButton = {
                TextButton(
                    onClick = { showNotifyDialog = false }
                ) { Text("Cancel") }
            },
            title = { Text("Notify Customer") },
            text = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text("Select estimated processing time:")
                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // There are six fixed choices, each sharing the row width equally. A click
                        // sends that minute count to notifyProcessingOrder and closes the dialog,
                        // and the outcome comes back as notifyResult and is shown in the snackbar.
                        listOf(10, 15, 20, 30, 45, 60).forEach { minutes ->
                            OutlinedButton(
                                onClick = {
                                    viewModel.notifyProcessingOrder(minutes)
                                    showNotifyDialog = false
                                },
                                modifier = Modifier.weight(1f),
                                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                            ) {
                                Text(minutes.toString())
                            }
                        }
                    }
                    Spacer(Modifier.height(4.dp))
                    // One shared unit label sits centred under the row, so each button shows only
                    // the number.
                    Text(
                        "minutes",
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        )
    }
}

// Scrollable order detail: summary header card, customer, note, items, print status and shipping.
@Composable
private fun OrderDetailContent(
    order: OrderDto,
    printStatus: String?,
    modifier: Modifier = Modifier,
    headerColor: Color,
    localStatus: LocalOrderStatus
) {
    val colors = MaterialTheme.colorScheme
    // verticalScroll comes before padding, so the 16dp padding scrolls together with the cards.
    val scroll = rememberScrollState()
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scroll)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Card(
            colors = CardDefaults.cardColors(containerColor = headerColor),
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Date", style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
                    // The GMT creation date is preferred, then the plain creation date, and the
                    // string is shown exactly as received.
                    Text(order.dateCreatedGmt ?: order.dateCreated ?: "—", style = MaterialTheme.typography.bodyMedium)
                }
                Spacer(Modifier.height(8.dp))
                val statusLabel = localStatus.displayName().uppercase()
                // The when has no else branch, so it compiles only while these three branches
                // cover every LocalOrderStatus value; any new value needs its own colour here.
                val statusColor = when (localStatus) {
                    LocalOrderStatus.WAITING -> Color(0xFFFFF59D)
                    LocalOrderStatus.PRINTED -> Color(0xFFC8E6C9)
                    LocalOrderStatus.COMPLETED -> Color(0xFF4CAF50)
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Status", style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
                    // A 999dp corner radius is larger than the chip's height, which rounds both
                    // ends into a pill shape.
                    Surface(shape = RoundedCornerShape(999.dp), color = statusColor) {
                        Text(
                            statusLabel,
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                            color = Color.White,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Payment", style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
                    Surface(shape = RoundedCornerShape(999.dp), color = Color.Black) {
                        Text(
                            order.paymentStatusLabel().uppercase(),
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                            color = Color.White,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                // deliveryFeeLabel returns null only for pickup orders, so this row appears for
                // every delivery order, even when it has to fall back to the fixed fee.
                deliveryFeeLabel(order)?.let { fee ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text("Delivery Fee", style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
                        Text(fee, style = MaterialTheme.typography.bodyMedium)
                    }
                    Spacer(Modifier.height(8.dp))
                }
                // formatMoney returns null only when totalTax is null, so that is the only case
                // that hides the GST row. A value of "1.5" shows as "$1.50", while text that
                // cannot be parsed is shown unchanged.
                formatMoney(order.totalTax)?.let { gst ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text("GST", style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
                        Text(gst, style = MaterialTheme.typography.bodyMedium)
                    }
                    Spacer(Modifier.height(8.dp))
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Total", style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
                    // Unlike the fee and GST, the total is shown as the raw string, without
                    // formatting or rounding.
                    Text(order.total ?: "—", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                }
                Spacer(Modifier.height(8.dp))
                // The uppercase label is also used as the icon's content description.
                val fulfillLabel = order.fulfillmentDisplayLabel().uppercase()
                val isPickup = order.isPickupOrder()
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Fulfilment", style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        val fulfilmentIcon = if (isPickup) Icons.Filled.Storefront else Icons.Filled.LocalShipping
                        Icon(fulfilmentIcon, fulfillLabel, modifier = Modifier.height(18.dp), tint = colors.primary)
                        Spacer(Modifier.width(4.dp))
                        Text(fulfillLabel, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }

        order.billing?.let { b ->
            Card(
                colors = CardDefaults.cardColors(containerColor = colors.surfaceVariant),
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Customer", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.height(8.dp))
                    // Both names blank or null gives "Guest".
                    Text("${b.firstName.orEmpty()} ${b.lastName.orEmpty()}".trim().ifBlank { "Guest" })
                    order.customerPhone()?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    b.email?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    // Only the non-blank address fields are joined. If just the city X and country
                    // Y are set, this gives "X, Y". If every field is blank the joined string is
                    // empty and no address line is drawn.
                    listOf(b.address1, b.city, b.state, b.postcode, b.country)
                        .filter { !it.isNullOrBlank() }
                        .joinToString(", ")
                        .takeIf { it.isNotBlank() }
                        ?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }

        // The note card appears only for a non-blank note, and it uses tertiary colours, a border
        // and elevation so it stands apart from the other cards.
        order.customerNote?.takeIf { it.isNotBlank() }?.let { note ->
            Card(
                colors = CardDefaults.cardColors(containerColor = colors.tertiaryContainer),
                elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
                border = BorderStroke(1.dp, colors.tertiary),
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Notes, contentDescription = null, tint = colors.onTertiaryContainer, modifier = Modifier.height(22.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(
                            "Customer Note",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                            color = colors.onTertiaryContainer
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    Text(
                        note,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyLarge,
                        color = colors.onTertiaryContainer
                    )
                }
            }
        }

        Text("Items", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        // A null lineItems list shows no item cards, but the "Items" heading above still appears.
        val itemsWithGroups = order.lineItems?.toOrderItemsWithGroups() ?: emptyList()
        itemsWithGroups.forEach { item -> LineItemCard(item) }

        // Print progress or results from the view model are shown here, below the items, whenever
        // printStatus is non-null.
        printStatus?.let {
            Text(it, color = colors.primary, style = MaterialTheme.typography.bodySmall)
        }

        // The shipping card needs at least one non-blank field. Its title reuses the fulfilment
        // label without the uppercase used in the header.
        order.shipping?.let { s ->
            val parts =
                listOf(s.firstName, s.lastName, s.address1, s.address2, s.city, s.state, s.postcode, s.country)
                    .filter { !it.isNullOrBlank() }
            if (parts.isNotEmpty()) {
                Card(colors = CardDefaults.cardColors(containerColor = colors.surfaceVariant), modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(order.fulfillmentDisplayLabel(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.height(8.dp))
                        Text(parts.joinToString(", "), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }

    }
}

// Below: the line item card and the money
// helpers it uses: formatting, parsing and the delivery fee label.

@Composable
private fun LineItemCard(itemWithGroups: OrderItemWithGroups) {
    // The item's own row comes first, followed by each group's optional category row and its
    // add-on rows, each indented by the group's depth.
    val li = itemWithGroups.item
    // The category indent is baseIndent plus levelStep for each depth level, and add-ons get
    // addonIndent more. Depth 2 puts its category at 48dp and its add-ons at 56dp.
    val baseIndent = 16.dp
    val levelStep = 16.dp
    val addonIndent = 8.dp
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The quantity is printed as it is, and a null name shows as "Item".
                Text(
                    "${li.quantity} x ${li.name ?: "Item"}",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f)
                )
                // The line total is preferred over the unit price, and either is shown raw without
                // formatMoney.
                Text(
                    li.total ?: li.price ?: "—",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium
                )
            }
            itemWithGroups.groups.forEach { group ->
                val categoryLabel = group.categoryLabel
                // A group with a blank label skips only its heading; its add-ons below are still
                // drawn at that group's indent.
                if (!categoryLabel.isNullOrBlank()) {
                    // coerceAtLeast(0) treats a negative depth as top level, so the indent never
                    // falls below baseIndent.
                    val categoryIndent = baseIndent + levelStep * group.depth.coerceAtLeast(0)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = categoryIndent, top = 4.dp, end = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = categoryLabel,
                            style = if (group.depth == 0) {
                                MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
                            } else {
                                MaterialTheme.typography.bodySmall
                            },
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
                // The same clamped depth is used here, so the add-ons always sit addonIndent to
                // the right of their category row.
                val addonIndentFinal = baseIndent + levelStep * group.depth.coerceAtLeast(0) + addonIndent
                group.addons.forEach { addon ->
                    val qtyLabel = if (addon.quantity > 1) " (×${addon.quantity})" else ""
                    // The add-on total is preferred over its price. A null amount leaves no
                    // suffix, and "2" becomes " $2.00".
                    val rawPrice = addon.total ?: addon.price
                    val priceSuffix = formatAddonPrice(rawPrice)?.let { " $it" }.orEmpty()
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = addonIndentFinal, top = 2.dp, end = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "+ ${addon.name}$qtyLabel$priceSuffix",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}

/**
 * A value that cannot be parsed returns the raw input unchanged, so null stays null and text that
 * is not a number is shown as it is. A parsed value is rounded half up to two places: "12.345"
 * gives "$12.35" and "$7" gives "$7.00".
 */
private fun formatMoney(raw: String?): String? {
    val amount = parseMoney(raw) ?: return raw
    val rounded = amount.setScale(2, RoundingMode.HALF_UP)
    // toPlainString keeps the result out of exponent form, so "1E+3" prints as "1000.00".
    return "$${rounded.toPlainString()}"
}

/**
 * Add-on prices use exactly the same formatting rules as the order amounts.
 */
private fun formatAddonPrice(raw: String?): String? = formatMoney(raw)

/**
 * Every "$" is removed and the result is trimmed before parsing. Grouping commas are not removed,
 * so "1,234.00" fails to parse and returns null.
 */
private fun parseMoney(raw: String?): BigDecimal? {
    if (raw.isNullOrBlank()) return null
    val cleaned = raw.replace("$", "").trim()
    return cleaned.toBigDecimalOrNull()
}

/**
 * Pickup orders get no fee row. Otherwise the positive order shipping total is used, then the
 * positive sum of the shipping lines, and finally the fixed fallback.
 */
private fun deliveryFeeLabel(order: OrderDto): String? {
    if (order.isPickupOrder()) return null
    val shipping = parseMoney(order.totalShipping)
    if (shipping != null && shipping > BigDecimal.ZERO) {
        // shipping has already parsed as positive here, so formatMoney cannot fall back to the raw
        // string.
        return formatMoney(order.totalShipping)
    }
    val lines = order.shippingLines
    if (!lines.isNullOrEmpty()) {
        // Lines whose totals do not parse are skipped rather than failing the sum. An order total
        // of "0.00" with lines "3.5" and "2" gives "$5.50".
        val computed = lines.mapNotNull { parseMoney(it.total) }.fold(BigDecimal.ZERO) { acc, v -> acc + v }
        if (computed > BigDecimal.ZERO) return "$${computed.setScale(2, RoundingMode.HALF_UP).toPlainString()}"
    }
    // This is reached whenever neither source gives a positive amount, including a shipping total
    // and lines that are all zero, missing or unparseable.
    return "$5.00"
}
