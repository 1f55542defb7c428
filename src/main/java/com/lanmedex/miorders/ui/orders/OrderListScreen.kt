/*
 * Draws the order list from the view model's state flows and sends user actions back. Refresh, tab
 * and archive-day changes go to the view model, while card and settings taps go to the navigation
 * callbacks. Each card takes its colours from the view model's hex settings. When a setting is
 * absent, or parseHexColor cannot read it, the card uses a fixed fallback. The card's status is
 * the stored local status passed through effectiveLocalStatus.
 */
package com.lanmedex.miorders.ui.orders

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lanmedex.miorders.R
import com.lanmedex.miorders.data.api.OrderDto
import com.lanmedex.miorders.data.api.fulfillmentShortLabel
import com.lanmedex.miorders.data.api.isPickupOrder
import com.lanmedex.miorders.data.api.toOrderItemsWithAddons
import com.lanmedex.miorders.data.local.LocalOrderStatus
import com.lanmedex.miorders.data.local.displayName
import com.lanmedex.miorders.data.local.effectiveLocalStatus
import com.lanmedex.miorders.ui.orders.OrderListViewModel.OrderListTab

/**
 * Order list: In progress / Archive tabs, one card per order. Status colours draw the card border,
 * the order type colour its left stripe, the badge colour the PICKUP/DELIVERY label.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderListScreen(
    onOrderClick: (Long) -> Unit,
    onSettingsClick: () -> Unit,
    viewModel: OrderListViewModel = hiltViewModel()
) {
    // Each flow is collected as Compose state, so any new value from the view model recomposes the
    // screen.
    val orders by viewModel.filteredOrders.collectAsState()
    val statuses by viewModel.localStatuses.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    val tab by viewModel.selectedTab.collectAsState()
    val archiveDate by viewModel.archiveFilterDate.collectAsState()

    // Because the key is Unit, the initial refresh runs once when the screen enters composition
    // and not on recomposition. Later refreshes come from the toolbar button.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = {
                    IconButton(onClick = { viewModel.refresh() }) {
                        Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
                    }
                    IconButton(onClick = onSettingsClick) {
                        Icon(Icons.Filled.Settings, contentDescription = "Settings")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // selectedTabIndex uses the enum ordinal, so OrderListTab's declaration order must
            // match the order of the two Tab calls below.
            TabRow(selectedTabIndex = tab.ordinal) {
                Tab(selected = tab == OrderListTab.IN_PROGRESS, onClick = { viewModel.selectTab(OrderListTab.IN_PROGRESS) }, text = { Text("In progress") })
                Tab(selected = tab == OrderListTab.ARCHIVE, onClick = { viewModel.selectTab(OrderListTab.ARCHIVE) }, text = { Text("Archive") })
            }
            // The day picker appears only on the Archive tab. Each arrow works out the
            // neighbouring day from the date now shown and hands it to setArchiveFilterDate. The
            // label changes only once the view model emits the new date.
            if (tab == OrderListTab.ARCHIVE) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { viewModel.setArchiveFilterDate(archiveDate.minusDays(1)) }) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous day")
                    }
                    Text(archiveDate.toString(), style = MaterialTheme.typography.titleMedium)
                    IconButton(onClick = { viewModel.setArchiveFilterDate(archiveDate.plusDays(1)) }) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next day")
                    }
                }
            }
            // The progress bar and error text are drawn above the list rather than in its place,
            // so whatever orders the view model still holds stay on screen.
            if (loading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(16.dp)
            ) {
                // Keys are order ids, which must be unique within the list, because a repeated key
                // makes the lazy list throw. An order with no stored local status starts from
                // WAITING before effectiveLocalStatus decides what is shown.
                items(orders, key = { it.id }) { order ->
                    val status = effectiveLocalStatus(order, statuses[order.id] ?: LocalOrderStatus.WAITING)
                    OrderCard(order, status, viewModel, onClick = { onOrderClick(order.id) })
                }
            }
        }
    }
}

/**
 * Builds one card, recomputing every colour on each recomposition from the view model's hex
 * strings.
 */
@Composable
private fun OrderCard(order: OrderDto, status: LocalOrderStatus, viewModel: OrderListViewModel, onClick: () -> Unit) {
    // With no pickup setting, a pickup order's stripe uses the fixed pickup fallback. If the badge
    // setting is also missing or unreadable, the label uses that same colour. A delivery order's
    // stripe uses the delivery setting or its own fallback, never the pickup colour.
    val pickupColor = viewModel.pickupColorHex?.let(::parseHexColor) ?: Color(0xFFFFCC80)
    val typeColor = if (order.isPickupOrder()) pickupColor else viewModel.deliveryColorHex?.let(::parseHexColor) ?: Color(0xFFBBDEFB)
    val badgeColor = viewModel.fulfillmentBadgeColorHex?.let(::parseHexColor) ?: pickupColor
    // when is used as an expression, so a new LocalOrderStatus value will not compile until it
    // gets a colour here.
    val statusColor = when (status) {
        LocalOrderStatus.WAITING -> viewModel.statusWaitingColorHex?.let(::parseHexColor) ?: Color(0xFFFFF59D)
        LocalOrderStatus.PRINTED -> viewModel.statusPrintedColorHex?.let(::parseHexColor) ?: Color(0xFFC8E6C9)
        LocalOrderStatus.COMPLETED -> viewModel.statusCompletedColorHex?.let(::parseHexColor) ?: Color(0xFF4CAF50)
    }
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        border = BorderStroke(3.dp, statusColor)
    ) {
        // IntrinsicSize.Min makes the row as tall as its text column, so the 8dp stripe's
        // fillMaxHeight matches that height.
        Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            Box(modifier = Modifier.width(8.dp).fillMaxHeight().background(typeColor))
            Column(modifier = Modifier.weight(1f).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // Shows the order number, or the numeric id when the reply has no number.
                    Text("#${order.number ?: order.id}", fontWeight = FontWeight.Bold)
                    Text(order.fulfillmentShortLabel().uppercase(), color = badgeColor, fontWeight = FontWeight.Bold)
                }
                // Joins first and last name, then trims, so one missing part leaves no stray
                // space. When both parts are missing or blank, the card shows Guest.
                Text("${order.billing?.firstName.orEmpty()} ${order.billing?.lastName.orEmpty()}".trim().ifBlank { "Guest" })
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // Keeps five characters after the first T, so a timestamp ending in T09:05:00
                    // shows 09:05. Text without a T is cut to its first five characters, and a
                    // null date shows nothing.
                    Text(order.dateCreated?.substringAfter('T')?.take(5).orEmpty(), style = MaterialTheme.typography.bodySmall)
                    Text(status.displayName(), style = MaterialTheme.typography.bodySmall)
                    Text(order.total.orEmpty(), fontWeight = FontWeight.SemiBold)
                }
                // Null line items show no rows. Each item prints quantity and name, using Item
                // when the name is null, followed by its add-ons indented beneath it.
                order.lineItems.orEmpty().toOrderItemsWithAddons().forEach { item ->
                    Text("${item.item.quantity} x ${item.item.name ?: "Item"}", style = MaterialTheme.typography.bodySmall)
                    item.addons.forEach { addon ->
                        Text("   + ${addon.name}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}
