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

/**
 * Order detail screen with print, complete and notify-customer actions; the dialog flags below use
 * plain remember, so an open dialog closes after a configuration change.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderDetailScreen(
    orderId: Long,
    onBack: () -> Unit,
    viewModel: OrderDetailViewModel = hiltViewModel()
) {
    val order by viewModel.order.collectAsState()
    val displayStatus by viewModel.displayStatus.collectAsState()
    val loadingDetail by viewModel.loadingDetail.collectAsState()
    val printStatus by viewModel.printStatus.collectAsState()
    val notifyResult by viewModel.notifyResult.collectAsState()
    var showCompleteConfirm by remember { mutableStateOf(false) }
    var showNotifyDialog by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Show notify-customer result as a snackbar, then clear it
    LaunchedEffect(notifyResult) {
        notifyResult?.let {
            snackbarHostState.showSnackbar(it.message, duration = SnackbarDuration.Short)
            viewModel.clearNotifyResult()
        }
    }

    // Null while the order is loading or missing, so isPickup is false and the header uses the
    // delivery colour branch.
    val isPickup = order?.let { it.isPickupOrder() } == true
    val pickupHex = viewModel.pickupColorHex
    val deliveryHex = viewModel.deliveryColorHex
    // Uses the configured hex for this order type. A null hex or one parseHexColor cannot read
    // falls back to surfaceVariant. The other type's colour is never borrowed: a pickup order with
    // only deliveryHex set still gets surfaceVariant.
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
                        // Shows "—" until the order is loaded.
                        Text("Order #${order?.id ?: "—"}")
                        // trim drops the joining space when one name part is missing; with both
                        // missing the empty string becomes "—".
                        Text(
                            text = "${order?.billing?.firstName ?: ""} ${order?.billing?.lastName ?: ""}".trim().ifEmpty { "—" },
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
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
            // A loaded order takes priority over the loading flag, so a refresh keeps the content
            // on screen instead of the spinner. "Order not found" shows only when there is no
            // order and nothing is loading.
            if (order != null) {
                // The by-delegated order cannot be smart-cast after the null check, hence !!.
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

            // Action buttons appear only once an order is available.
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
                        // Only WAITING reads "Print"; every other status, including null, reads
                        // "Re-print".
                        val printLabel = if (displayStatus == LocalOrderStatus.WAITING) "Print" else "Re-print"
                        Button(
                            onClick = { viewModel.onPrintClick() },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
                        ) {
                            Text(printLabel)
                        }
                        // Completing requires the PRINTED status, so an order has to be printed
                        // before it can be completed.
                        Button(
                            onClick = { showCompleteConfirm = true },
                            modifier = Modifier.weight(1f),
                            enabled = displayStatus == LocalOrderStatus.PRINTED
                        ) {
                            Text("Complete")
                        }
                    }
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

    if (showCompleteConfirm) {
        // The view model call runs before the dialog flag is cleared; dismissing the dialog any
        // other way does not complete the order.
        AlertDialog(
            onDismissRequest = { showCompleteConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.completeOrder()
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

    if (showNotifyDialog) {
        // No confirm button: choosing a minutes option both sends the notification and closes the
        // dialog.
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
                        // Each value is passed unchanged as the estimated minutes; weight(1f)
                        // gives all six buttons equal width in the row.
                        listOf(10, 15, 20, 30, 45, 60).forEach { minutes ->
                            OutlinedButton(
                                onClick = {
                                    viewModel.notifyCustomer(minutes)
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
                    // One shared unit label sits under the row so each button only has to show its
                    // number.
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
