package com.lanmedex.miorders.ui.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanmedex.miorders.data.api.OrderDto
import com.lanmedex.miorders.data.api.OrderItemWithGroups
import com.lanmedex.miorders.data.api.isPickupOrder
import java.math.BigDecimal
import java.math.RoundingMode

// This part of the screen file holds the line item card and the money
// helpers it uses: formatting, parsing and the delivery fee label.

@Composable
private fun LineItemCard(itemWithGroups: OrderItemWithGroups) {
    val li = itemWithGroups.item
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
                Text(
                    "${li.quantity} x ${li.name ?: "Item"}",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f)
                )
                // The line amount is shown as given, not run through formatMoney.
                Text(
                    li.total ?: li.price ?: "—",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium
                )
            }
            itemWithGroups.groups.forEach { group ->
                val categoryLabel = group.categoryLabel
                if (!categoryLabel.isNullOrBlank()) {
                    // Negative depths are clamped to 0; depth 2 gives 16 + 32 = 48dp.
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
                // Addons sit 8dp past their category's indent, even when the category label is
                // hidden.
                val addonIndentFinal = baseIndent + levelStep * group.depth.coerceAtLeast(0) + addonIndent
                group.addons.forEach { addon ->
                    val qtyLabel = if (addon.quantity > 1) " (×${addon.quantity})" else ""
                    val rawPrice = addon.total ?: addon.price
                    // No suffix when both prices are null or blank.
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

private fun formatMoney(raw: String?): String? {
    // Text that doesn't parse is returned unchanged, so callers may display it raw; null or blank
    // gives null.
    val amount = parseMoney(raw) ?: return raw
    // HALF_UP to cents, e.g. "4.005" becomes "$4.01" and "3" becomes "$3.00"; toPlainString keeps
    // large values out of exponent form.
    val rounded = amount.setScale(2, RoundingMode.HALF_UP)
    return "$${rounded.toPlainString()}"
}

private fun formatAddonPrice(raw: String?): String? = formatMoney(raw)

private fun parseMoney(raw: String?): BigDecimal? {
    if (raw.isNullOrBlank()) return null
    // Only dollar signs are stripped, so "1,200" fails to parse and yields null.
    val cleaned = raw.replace("$", "").trim()
    return cleaned.toBigDecimalOrNull()
}

private fun deliveryFeeLabel(order: OrderDto): String? {
    if (isPickupOrder(order)) return null
    val shipping = parseMoney(order.totalShipping)
    // A zero, negative or unparseable totalShipping falls through to the shipping lines.
    if (shipping != null && shipping > BigDecimal.ZERO) {
        return formatMoney(order.totalShipping)
    }
    val lines = order.shippingLines
    if (!lines.isNullOrEmpty()) {
        // Lines whose total doesn't parse are skipped rather than failing the sum; totals "$2.50"
        // and "1.25" give "$3.75".
        val computed = lines.mapNotNull { parseMoney(it.total) }.fold(BigDecimal.ZERO) { acc, v -> acc + v }
        if (computed > BigDecimal.ZERO) return "$${computed.setScale(2, RoundingMode.HALF_UP).toPlainString()}"
    }
    // Reached when the order is not pickup and neither totalShipping nor the shipping lines give a
    // positive amount, including when both are present but zero.
    return "$5.00"
}
