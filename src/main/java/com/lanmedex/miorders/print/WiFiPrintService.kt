package com.lanmedex.miorders.print

import java.util.UUID

// Bluetooth serial port profile UUID and ESC/POS commands
private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
/**
 * ESC @ resets the printer to its default mode, clearing any formatting left by an earlier job.
 */
private val ESC_POS_INIT = byteArrayOf(0x1B, 0x40)
/**
 * GS V with mode 0 makes a full paper cut.
 */
private val ESC_POS_CUT_FULL = byteArrayOf(0x1D, 0x56, 0x00)
private const val PRINTER_WIDTH_PX = 576
private const val PAPER_WIDTH_CHARS = 48

private data class ReceiptBitmapItem(
    val title: String,
    val price: String,
    val addons: List<String>,
)

private data class ReceiptBitmapModel(
    val merchantName: String,
    val merchantSubtitle: String?,
    val paymentTitle: String,
    val paymentDetail: String?,
    val fulfillmentTitle: String,
    val clientRows: List<Pair<String, String>>,
    val orderRows: List<Pair<String, String>>,
    val items: List<ReceiptBitmapItem>,
    val totals: List<ReceiptBitmapTotal>,
    val isPaid: Boolean,
)

private data class ReceiptBitmapTotal(
    val label: String,
    val value: String,
    val highlight: Boolean,
)
