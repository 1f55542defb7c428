package com.lanmedex.miorders.ui.orders

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanmedex.miorders.data.api.OrderDto
import com.lanmedex.miorders.data.api.customerPhone
import com.lanmedex.miorders.data.api.fulfillmentDisplayLabel
import com.lanmedex.miorders.data.api.isPickupOrder
import com.lanmedex.miorders.data.api.toOrderItemsWithGroups
import com.lanmedex.miorders.data.local.LocalOrderStatus
import com.lanmedex.miorders.data.local.displayName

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
    val scroll = rememberScrollState()
    // verticalScroll comes before padding so the 16 dp inset scrolls with the content instead of
    // staying fixed around the viewport.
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
                    // Prefers the GMT timestamp over the local one and shows whichever is present
                    // unformatted; an em dash appears only when both are null.
                    Text(order.dateCreatedGmt ?: order.dateCreated ?: "—", style = MaterialTheme.typography.bodyMedium)
                }
                Spacer(Modifier.height(8.dp))
                val statusLabel = displayName(localStatus).uppercase()
                // The when has no else branch, so a new LocalOrderStatus value will not compile
                // until it gets a pill colour here.
                val statusColor = when (localStatus) {
                    LocalOrderStatus.WAITING -> Color(0xFFFFF59D)
                    LocalOrderStatus.PRINTED -> Color(0xFFC8E6C9)
                    LocalOrderStatus.COMPLETED -> Color(0xFF4CAF50)
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Status", style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
                    // A corner radius far larger than the pill's height is clamped to half its
                    // height, so both ends stay fully round whatever the text length.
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
                            orderPaymentLabel(order).uppercase(),
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                            color = Color.White,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                // The row and its trailing spacer sit inside the let, so a null fee removes both
                // and leaves no extra gap before the GST row.
                deliveryFeeLabel(order)?.let { fee ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text("Delivery Fee", style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
                        Text(fee, style = MaterialTheme.typography.bodyMedium)
                    }
                    Spacer(Modifier.height(8.dp))
                }
                // The GST row and its spacer appear only when formatMoney returns a value for
                // totalTax.
                formatMoney(order.totalTax)?.let { gst ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text("GST", style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
                        Text(gst, style = MaterialTheme.typography.bodyMedium)
                    }
                    Spacer(Modifier.height(8.dp))
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Total", style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
                    // The total is shown as the raw string, not passed through formatMoney.
                    Text(order.total ?: "—", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                }
                Spacer(Modifier.height(8.dp))
                // The upper-cased label also serves as the icon's content description. The
                // shipping card title below uses the label without upper-casing.
                val fulfillLabel = fulfillmentDisplayLabel(order).uppercase()
                val isPickup = isPickupOrder(order)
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

        // The customer card is shown only when billing exists.
        order.billing?.let { b ->
            Card(
                colors = CardDefaults.cardColors(containerColor = colors.surfaceVariant),
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Customer", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.height(8.dp))
                    // Missing name parts become empty strings and trim drops the stray space. For
                    // example, "Ana" with a null last name gives "Ana ", which trims to "Ana".
                    // Both blank gives "Guest".
                    Text("${b.firstName.orEmpty()} ${b.lastName.orEmpty()}".trim().ifBlank { "Guest" })
                    customerPhone(order)?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    b.email?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    // Null and blank parts are dropped before joining. For example, address1 "1
                    // Main St", a null city, a blank state, postcode "2000" and country "AU" give
                    // "1 Main St, 2000, AU". If every part is dropped, the join is empty and
                    // takeIf hides the line.
                    listOf(b.address1, b.city, b.state, b.postcode, b.country)
                        .filter { !it.isNullOrBlank() }
                        .joinToString(", ")
                        .takeIf { it.isNotBlank() }
                        ?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }

        // Blank notes are treated like absent ones, so no empty note card is drawn.
        order.customerNote?.takeIf { it.isNotBlank() }?.let { note ->
            Card(
                colors = CardDefaults.cardColors(containerColor = colors.tertiaryContainer),
                elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
                border = BorderStroke(1.dp, colors.tertiary),
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The "Customer Note" title beside the icon already carries the meaning,
                        // so the icon has no description.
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
        // Null lineItems yields an empty list, so the "Items" heading still shows with no cards
        // under it.
        val itemsWithGroups = order.lineItems?.let { toOrderItemsWithGroups(it) } ?: emptyList()
        itemsWithGroups.forEach { item -> LineItemCard(item) }

        // Print status text appears only while printStatus is non-null.
        printStatus?.let {
            Text(it, color = colors.primary, style = MaterialTheme.typography.bodySmall)
        }

        // The address list keeps only non-blank fields. The card is skipped when shipping exists
        // but every field is blank.
        order.shipping?.let { s ->
            val parts =
                listOf(s.firstName, s.lastName, s.address1, s.address2, s.city, s.state, s.postcode, s.country)
                    .filter { !it.isNullOrBlank() }
            if (parts.isNotEmpty()) {
                Card(colors = CardDefaults.cardColors(containerColor = colors.surfaceVariant), modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(fulfillmentDisplayLabel(order), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.height(8.dp))
                        Text(parts.joinToString(", "), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }

    }
}
