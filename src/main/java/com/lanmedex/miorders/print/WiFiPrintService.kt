/*
 * Prints an order as a picture rather than as text. It builds a model of formatted strings from
 * the order and lays it out twice with the same parameters: the first pass measures the height,
 * and the second draws into a bitmap of that height. The bitmap becomes monochrome raster strips,
 * with the init bytes before them and the cut bytes after. The bytes go out over a TCP socket, a
 * classic Bluetooth RFCOMM socket or chunked BLE GATT writes, chosen by the printer's connection
 * type. Money strings are parsed into BigDecimal and printed again with an "A$" prefix and two
 * decimals.
 */
package com.lanmedex.miorders.print

import java.util.UUID
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.lanmedex.miorders.data.api.OrderDto
import com.lanmedex.miorders.data.api.isPickupOrder
import com.lanmedex.miorders.data.api.toOrderItemsWithGroups
import com.lanmedex.miorders.data.settings.PrinterPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.Socket
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

// Bluetooth serial port profile UUID and ESC/POS commands
private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
private val ESC_POS_INIT = byteArrayOf(0x1B, 0x40)
private val ESC_POS_CUT_FULL = byteArrayOf(0x1D, 0x56, 0x00)
/**
 * Dot width that the bitmap is created at and scaled to. Because 576 is a multiple of 8, each
 * raster row packs into exactly 72 bytes with no padding bits.
 */
private const val PRINTER_WIDTH_PX = 576
private const val PAPER_WIDTH_CHARS = 48
/** Bytes per BLE write: the 23-byte default ATT MTU less its 3-byte header. */
private const val BLE_CHUNK_SIZE = 20
/**
 * Limits each wait for a GATT callback. If a step takes longer, poll returns null, which never
 * equals GATT_SUCCESS, so the waiting check throws.
 */
private const val BLE_TIMEOUT_SECONDS = 10L

/**
 * One printed line item. The title is already "<qty>x <name>", and each addon string already
 * carries its depth dashes and quantity suffix.
 */
private data class ReceiptBitmapItem(
    val title: String,
    val price: String,
    val addons: List<String>,
)

/**
 * Holds only finished strings, so the render pass does no formatting. The client and order rows
 * are label/value pairs drawn as two columns, and the totals are drawn in list order.
 */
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

/**
 * The highlight flag selects the larger bold paint and an 8 px gap after the row instead of 4 px.
 */
private data class ReceiptBitmapTotal(
    val label: String,
    val value: String,
    val highlight: Boolean,
)

/**
 * Keeps no mutable fields. Each printOrder call builds its own bytes and opens and closes its own
 * connection.
 */
@Singleton
class WiFiPrintService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val printerPreferences: PrinterPreferences,
) {
    /**
     * The full byte stream is built before any connection is opened, so a rendering or preferences
     * failure never reaches the printer. Each transport branch wraps its exceptions in
     * runCatching, so every outcome comes back as a Result instead of a throw.
     */
    fun printOrder(printer: PrinterConfig, order: OrderDto): Result<Unit> {
        // The return inside getOrElse is a non-local return that leaves printOrder with the build
        // exception.
        val bytes = runCatching { buildEscPosReceipt(printer, order) }
            .getOrElse { return Result.failure(it) }
        return when (printer.connectionType) {
            PrinterConnectionType.WIFI -> {
                runCatching {
                    // The Socket constructor connects to host and port. The use block closes the
                    // socket after the write, or when the connect, write or flush throws.
                    Socket(printer.host, printer.port).use { socket ->
                        socket.soTimeout = 5000
                        socket.getOutputStream().use { output ->
                            output.write(bytes)
                            // The flush pushes out any buffered bytes before the streams close.
                            output.flush()
                        }
                    }
                }
            }
            PrinterConnectionType.BLUETOOTH -> {
                val address = printer.bluetoothAddress
                // A null or blank address fails here without touching the Bluetooth adapter.
                if (address.isNullOrBlank()) {
                    return Result.failure(IllegalStateException("Bluetooth address not set"))
                }
                runCatching { sendViaBluetooth(address, bytes) }
            }
            PrinterConnectionType.BLE -> {
                val address = printer.bluetoothAddress
                // Checked the same way as the classic Bluetooth branch, so a missing address never
                // reaches connectGatt.
                if (address.isNullOrBlank()) {
                    return Result.failure(IllegalStateException("Bluetooth address not set"))
                }
                runCatching { sendViaBle(address, bytes) }
            }
        }
    }

    /**
     * Connects to the BLE printer, finds its first writable characteristic and writes the bytes in
     * chunks that fit the default ATT payload, each after the previous write is acknowledged.
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun sendViaBle(address: String, bytes: ByteArray) {
        // Throws if Bluetooth is unavailable or the address is malformed, and printOrder turns
        // that into a failure.
        val device = remoteDevice(address)
        // Each GATT step reports its status here; a lost connection reports -1.
        val steps = LinkedBlockingQueue<Int>()
        // The callbacks arrive on another thread while this method blocks on the queue. The queue
        // is the only hand-off between them, and every status is read in the order it was offered.
        val callback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                // A successful connect only starts discovery. Its result arrives later through
                // onServicesDiscovered, so the first poll below waits for discovery, not just for
                // the connection.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices()
                } else {
                    // A failed connect or any later disconnect offers -1, which is never
                    // GATT_SUCCESS (0). Whichever poll is waiting at that moment then fails its
                    // check.
                    steps.offer(-1)
                }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                steps.offer(status)
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                steps.offer(status)
            }
        }
        // With autoConnect false, the connection is attempted directly. The returned client is
        // used for every step and is released in the finally block.
        val gatt = device.connectGatt(context, false, callback)
        try {
            // This poll receives either the discovery status or -1. A null after the timeout also
            // fails, and check throws an IllegalStateException with this message.
            check(steps.poll(BLE_TIMEOUT_SECONDS, TimeUnit.SECONDS) == BluetoothGatt.GATT_SUCCESS) {
                "BLE printer $address not reachable"
            }
            val writable = BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
            // Takes the first characteristic, across services in discovery order, that has either
            // write bit. For example, properties 0x0A (READ 0x02 plus WRITE 0x08) masked with 0x0C
            // leaves 0x08, which is nonzero, so it qualifies.
            val characteristic = gatt.services.flatMap { it.characteristics }
                .firstOrNull { it.properties and writable != 0 }
                ?: throw IllegalStateException("BLE printer $address has no writable characteristic")
            // Writes slices of at most 20 bytes. For 45 bytes it writes 0..20, 20..40 and 40..45,
            // then offset reaches 60 and the loop ends. An empty array writes nothing.
            var offset = 0
            while (offset < bytes.size) {
                // Uses the deprecated value setter that the @Suppress covers. The slice is copied,
                // so later chunks never change a value already handed to the stack.
                characteristic.value = bytes.copyOfRange(offset, min(offset + BLE_CHUNK_SIZE, bytes.size))
                // A false return means the write was not started. The check fails at once instead
                // of waiting out the timeout.
                check(gatt.writeCharacteristic(characteristic)) { "BLE write failed" }
                // Waits for the acknowledgement before starting the next chunk, so only one write
                // is in flight. A non-success status, a -1 or a timeout stops the print, and
                // chunks already sent stay on the printer.
                check(steps.poll(BLE_TIMEOUT_SECONDS, TimeUnit.SECONDS) == BluetoothGatt.GATT_SUCCESS) { "BLE write failed" }
                offset += BLE_CHUNK_SIZE
            }
        } finally {
            // Runs after success and after every failure. It disconnects before closing so the
            // client is always released.
            gatt.disconnect()
            gatt.close()
        }
    }

    @SuppressLint("MissingPermission")
    private fun sendViaBluetooth(address: String, bytes: ByteArray) {
        // Opens a classic RFCOMM connection to the serial port profile UUID. connect blocks until
        // the link is up or throws, and use closes both the stream and the socket.
        val device = remoteDevice(address)
        device.createRfcommSocketToServiceRecord(SPP_UUID).use { socket ->
            socket.connect()
            socket.outputStream.use { output ->
                output.write(bytes)
                output.flush()
            }
        }
    }

    /**
     * Both failure modes become IllegalStateException with a readable message. That covers a
     * missing manager or adapter, and the IllegalArgumentException that getRemoteDevice raises for
     * a malformed address.
     */
    private fun remoteDevice(address: String): BluetoothDevice {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val adapter = manager?.adapter
            ?: throw IllegalStateException("Bluetooth not available")
        return try {
            adapter.getRemoteDevice(address)
        } catch (e: IllegalArgumentException) {
            throw IllegalStateException("Invalid Bluetooth address: $address")
        }
    }

    private fun buildEscPosReceipt(printer: PrinterConfig, order: OrderDto): ByteArray {
        // runBlocking blocks the calling thread until the stored font scale is read, and it does
        // so on every print.
        val fontScale = runBlocking { printerPreferences.getReceiptFontScale() }
        val model = buildReceiptBitmapModel(printer, order)
        val bitmap = renderReceiptBitmap(model, fontScale)
        // The byte order is init, then the raster strips, then three 0x0A bytes, then the cut
        // bytes.
        return ESC_POS_INIT + bitmapToEscPos(bitmap) + byteArrayOf(
            0x0A, 0x0A, 0x0A,
        ) + ESC_POS_CUT_FULL
    }

    /**
     * Computes the three amounts once, formats them, and collects every row the renderer needs. It
     * draws nothing.
     */
    private fun buildReceiptBitmapModel(printer: PrinterConfig, order: OrderDto): ReceiptBitmapModel {
        val merchantName = "Example Kitchen Online Order"
        val merchantSubtitle = order.billing?.company.orEmpty()

        // Null line items give an empty list, so the Items section prints only its heading.
        val orderItemsWithGroups = order.lineItems?.toOrderItemsWithGroups().orEmpty()

        val itemsTotalAmount: BigDecimal? = calculateItemsTotal(order)
        val deliveryFeeAmount: BigDecimal? = calculateDeliveryFee(order)
        // Computed last because its fallback subtracts the items and delivery amounts from the
        // order total.
        val serviceFeeAmount: BigDecimal? =
            calculateServiceFee(order, itemsTotalAmount, deliveryFeeAmount)

        // Shows A$0.00 when calculateItemsTotal returns null, which happens for no items or a zero
        // sum.
        val subTotalDisplay = itemsTotalAmount?.let(::formatMoney) ?: "A$0.00"
        val deliveryFeeDisplay = deliveryFeeAmount?.let(::formatMoney)
        val serviceFeeDisplay = serviceFeeAmount?.let(::formatMoney)
        // A parseable order total is reformatted, and an unparseable one is printed as given. With
        // no total, the three amounts are summed. For example, items 20.00, delivery 5.00 and no
        // service fee give A$25.00.
        val printedTotal = order.total?.let { total ->
            parseMoney(total)?.let(::formatMoney) ?: total
        } ?: run {
            val reconstructed =
                (itemsTotalAmount ?: BigDecimal.ZERO)
                    .add(deliveryFeeAmount ?: BigDecimal.ZERO)
                    .add(serviceFeeAmount ?: BigDecimal.ZERO)
            // compareTo is used because BigDecimal.equals also compares scale, so 0.00 would not
            // equal ZERO.
            if (reconstructed.compareTo(BigDecimal.ZERO) == 0) "A$0.00" else formatMoney(reconstructed)
        }

        // First and last name always appear, with "Guest" and "-" as fallbacks. Every other row
        // appears only when non-blank, in this fixed order. A null billing gives just the two name
        // rows.
        val clientRows = buildList {
            // ifBlank covers empty or whitespace names, and the elvis covers a null billing or a
            // null name.
            add("First name:" to (order.billing?.firstName?.ifBlank { "Guest" } ?: "Guest"))
            add("Last name:" to (order.billing?.lastName?.ifBlank { "-" } ?: "-"))
            order.billing?.phone?.takeIf { it.isNotBlank() }?.let { add("Phone:" to it) }
            order.billing?.email?.takeIf { it.isNotBlank() }?.let { add("Email:" to it) }
            order.billing?.address1?.takeIf { it.isNotBlank() }?.let { add("Address 1:" to it) }
            order.billing?.address2?.takeIf { it.isNotBlank() }?.let { add("Address 2:" to it) }
            order.billing?.city?.takeIf { it.isNotBlank() }?.let { add("City:" to it) }
            order.billing?.state?.takeIf { it.isNotBlank() }?.let { add("State:" to it) }
            order.billing?.postcode?.takeIf { it.isNotBlank() }?.let { add("Postcode:" to it) }
            order.billing?.country?.takeIf { it.isNotBlank() }?.let { add("Country:" to it) }
            order.customerNote?.takeIf { it.isNotBlank() }?.let { note ->
                add("Note:" to note)
            }
        }

        // A null order number falls back to the numeric id as text.
        val orderNumber = order.number ?: order.id.toString()
        val fulfillmentTitle = if (order.isPickupOrder()) "Pickup" else "Delivery"
        // Only the first character is uppercased, so "processing" becomes "Processing" and an
        // empty status stays empty.
        val normalizedStatus = order.status
            .replaceFirstChar { it.uppercase() }
        val orderRows = listOf(
            "Number:" to orderNumber,
            "Placed at:" to formatOrderDate(order.dateCreated ?: order.dateCreatedGmt),
            "Status:" to normalizedStatus,
        )

        // Paid status depends only on a non-blank datePaid. The amounts are not considered.
        val isPaid = !order.datePaid.isNullOrBlank()
        val paymentDetail = if (isPaid) "Paid" else "Not Yet Paid"
        val items = orderItemsWithGroups.map { orderItemWithGroups ->
            val item = orderItemWithGroups.item
            val itemName = item.name ?: "Item"
            val itemQty = item.quantity
            // The line total is preferred over the unit price. Each is reformatted when it parses
            // and kept raw when it does not, so "12.5" prints as "A$12.50". With neither value,
            // the price column is empty.
            val itemPrice = item.total?.let { total -> parseMoney(total)?.let(::formatMoney) ?: total }
                ?: item.price?.let { price -> parseMoney(price)?.let(::formatMoney) ?: price }
                ?: ""

            val addons = orderItemWithGroups.groups.flatMap { group ->
                group.addons.map { addon ->
                    val qty = if (addon.quantity > 1) " (x${addon.quantity})" else ""
                    // Depth 0 gives "--" and each further level adds two dashes, and a negative
                    // depth counts as 0. Depth 1 with quantity 2 for "Cheese" gives "---- Cheese
                    // (x2)". A quantity of 1 gets no suffix.
                    val dashes = "--".repeat(group.depth.coerceAtLeast(0) + 1)
                    "$dashes ${addon.name}$qty"
                }
            }

            ReceiptBitmapItem(
                title = "${itemQty}x $itemName",
                price = itemPrice,
                addons = addons,
            )
        }

        // The order is sub-total, service fee, delivery, then total. The middle two appear only
        // when their amounts are non-null, and only the total is highlighted.
        val totals = buildList {
            add(ReceiptBitmapTotal("Sub-total:", subTotalDisplay, false))
            serviceFeeDisplay?.let { add(ReceiptBitmapTotal("GST", it, false)) }
            deliveryFeeDisplay?.let { add(ReceiptBitmapTotal("Delivery Fee", it, false)) }
            add(ReceiptBitmapTotal("Total:", printedTotal, true))
        }

        return ReceiptBitmapModel(
            merchantName = merchantName,
            merchantSubtitle = merchantSubtitle.ifBlank { null },
            paymentTitle = "Payment Status",
            paymentDetail = paymentDetail,
            fulfillmentTitle = fulfillmentTitle,
            clientRows = clientRows,
            orderRows = orderRows,
            items = items,
            totals = totals,
            isPaid = isPaid,
        )
    }

    /**
     * The content spans x = 10 to 538 inside the 576-px bitmap. Both renderPass calls must receive
     * identical arguments apart from draw and canvas; otherwise the measured height would not
     * match what is drawn.
     */
    private fun renderReceiptBitmap(model: ReceiptBitmapModel, fontScale: Float): Bitmap {
        val widthPx = 528
        val left = 10f
        val right = left + widthPx
        val gap = 16f
        val lineGap = 4f

        // Every base size is multiplied by the stored font scale. For example, 34 at scale 1.2
        // gives 40.8 px, so larger scales produce a taller bitmap rather than wider text.
        val titlePaint = textPaint(34f, fontScale, bold = true)
        val subtitlePaint = textPaint(18f, fontScale, color = Color.DKGRAY)
        val sectionTitlePaint = textPaint(22f, fontScale, bold = true)
        val detailPaint = textPaint(20f, fontScale)
        val valuePaint = textPaint(20f, fontScale)
        val itemPaint = textPaint(24f, fontScale)
        val itemPricePaint = textPaint(24f, fontScale)
        val addonPaint = textPaint(20f, fontScale, italic = true)
        val totalPaint = textPaint(22f, fontScale)
        val totalBoldPaint = textPaint(28f, fontScale, bold = true)
        val boxHeaderPaint = textPaint(22f, fontScale, bold = true, color = Color.WHITE)
        val boxValuePaint = textPaint(20f, fontScale)
        val footerPaint = textPaint(21f, fontScale, bold = true)

        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.DKGRAY
            style = Paint.Style.STROKE
            strokeWidth = 1.5f
        }
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(35, 35, 35)
            style = Paint.Style.FILL
        }
        val dashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.GRAY
            style = Paint.Style.STROKE
            strokeWidth = 1f
            pathEffect = DashPathEffect(floatArrayOf(4f, 6f), 0f)
        }

        val totalHeight = renderPass(
            model = model,
            widthPx = widthPx,
            left = left,
            right = right,
            gap = gap,
            lineGap = lineGap,
            titlePaint = titlePaint,
            subtitlePaint = subtitlePaint,
            sectionTitlePaint = sectionTitlePaint,
            detailPaint = detailPaint,
            valuePaint = valuePaint,
            itemPaint = itemPaint,
            itemPricePaint = itemPricePaint,
            addonPaint = addonPaint,
            totalPaint = totalPaint,
            totalBoldPaint = totalBoldPaint,
            boxHeaderPaint = boxHeaderPaint,
            boxValuePaint = boxValuePaint,
            footerPaint = footerPaint,
            strokePaint = strokePaint,
            fillPaint = fillPaint,
            dashPaint = dashPaint,
            draw = false,
        )

        // The measured height is rounded up and kept at least 1, because createBitmap rejects a
        // zero height.
        val bitmap = Bitmap.createBitmap(PRINTER_WIDTH_PX, ceil(totalHeight).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The canvas is cleared to white before the drawing pass.
        canvas.drawColor(Color.WHITE)
        renderPass(
            model = model,
            widthPx = widthPx,
            left = left,
            right = right,
            gap = gap,
            lineGap = lineGap,
            titlePaint = titlePaint,
            subtitlePaint = subtitlePaint,
            sectionTitlePaint = sectionTitlePaint,
            detailPaint = detailPaint,
            valuePaint = valuePaint,
            itemPaint = itemPaint,
            itemPricePaint = itemPricePaint,
            addonPaint = addonPaint,
            totalPaint = totalPaint,
            totalBoldPaint = totalBoldPaint,
            boxHeaderPaint = boxHeaderPaint,
            boxValuePaint = boxValuePaint,
            footerPaint = footerPaint,
            strokePaint = strokePaint,
            fillPaint = fillPaint,
            dashPaint = dashPaint,
            draw = true,
            canvas = canvas,
        )
        return bitmap
    }

    /**
     * Walks the receipt top to bottom, adding each block's measured height and the fixed gaps to
     * y, and returns the final y. Drawing happens only when draw is true and a canvas is given, so
     * both passes advance y the same way.
     */
    private fun renderPass(
        model: ReceiptBitmapModel,
        widthPx: Int,
        left: Float,
        right: Float,
        gap: Float,
        lineGap: Float,
        titlePaint: TextPaint,
        subtitlePaint: TextPaint,
        sectionTitlePaint: TextPaint,
        detailPaint: TextPaint,
        valuePaint: TextPaint,
        itemPaint: TextPaint,
        itemPricePaint: TextPaint,
        addonPaint: TextPaint,
        totalPaint: TextPaint,
        totalBoldPaint: TextPaint,
        boxHeaderPaint: TextPaint,
        boxValuePaint: TextPaint,
        footerPaint: TextPaint,
        strokePaint: Paint,
        fillPaint: Paint,
        dashPaint: Paint,
        draw: Boolean,
        canvas: Canvas? = null,
    ): Float {
        // Top margin before the merchant name.
        var y = 24f

        // measureOnly returns the height without drawing, even in the drawing pass
        fun layoutAndMaybeDraw(
            text: String,
            paint: TextPaint,
            x: Float,
            yPos: Float,
            width: Int,
            alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
            measureOnly: Boolean = false,
        ): Float {
            // StaticLayout wraps the text to the given width, which is kept at least 1. With
            // include-pad off, the height is exactly the sum of the line heights.
            val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width.coerceAtLeast(1))
                .setAlignment(alignment)
                .setIncludePad(false)
                .build()
            // The layout draws from its own origin, so the canvas is moved to (x, yPos) first and
            // restored afterwards, leaving later drawing unshifted.
            if (draw && !measureOnly && canvas != null) {
                canvas.save()
                canvas.translate(x, yPos)
                layout.draw(canvas)
                canvas.restore()
            }
            return layout.height.toFloat()
        }

        fun drawPairRow(
            label: String,
            value: String,
            yPos: Float,
            labelPaintToUse: TextPaint,
            valuePaintToUse: TextPaint,
            indent: Float = 0f,
            measureOnly: Boolean = false,
        ): Float {
            // With no indent, rowWidth is 528. The value column is min(221, 220) = 220 wide and
            // the label column is 528 - 220 - 12 = 296, so values are right-aligned within x
            // 318..538. The row takes the height of the taller wrapped column.
            val rowLeft = left + indent
            val rowWidth = (right - rowLeft).toInt()
            val colGap = 12
            val rightWidth = min((rowWidth * 0.42f).toInt(), 220)
            val leftWidth = max(rowWidth - rightWidth - colGap, 1)
            val leftHeight = layoutAndMaybeDraw(label, labelPaintToUse, rowLeft, yPos, leftWidth, measureOnly = measureOnly)
            val rightHeight = layoutAndMaybeDraw(
                value,
                valuePaintToUse,
                rowLeft + leftWidth + colGap,
                yPos,
                rightWidth,
                alignment = Layout.Alignment.ALIGN_OPPOSITE,
                measureOnly = measureOnly,
            )
            return max(leftHeight, rightHeight)
        }

        fun drawHeaderBox(
            title: String,
            detail: String?,
            yPos: Float,
        ): Float {
            // Both texts are measured with measureOnly before anything is drawn, so the rectangles
            // can go down first and the text on top. For example, a title 26 px high gives a 46 px
            // header, and with a 24 px detail the box totals 90 px.
            val boxPadding = 14f
            val innerWidth = widthPx - (boxPadding * 2).toInt()
            val titleHeight = layoutAndMaybeDraw(title, boxHeaderPaint, 0f, 0f, innerWidth, measureOnly = true)
            val detailHeight = if (detail != null) layoutAndMaybeDraw(detail, boxValuePaint, 0f, 0f, innerWidth, measureOnly = true) else 0f
            val headerHeight = titleHeight + 20f
            val detailBlockHeight = if (detail != null) detailHeight + 20f else 0f
            val totalHeight = headerHeight + detailBlockHeight

            if (draw && canvas != null) {
                canvas.drawRect(left, yPos, right, yPos + totalHeight, strokePaint)
                // The dark fill is drawn after the outline and covers its top band. The white
                // header text is drawn last so it stays visible on the fill.
                canvas.drawRect(left, yPos, right, yPos + headerHeight, fillPaint)
                layoutAndMaybeDraw(title, boxHeaderPaint, left + boxPadding, yPos + 10f, innerWidth)
                if (detail != null) {
                    layoutAndMaybeDraw(detail, boxValuePaint, left + boxPadding, yPos + headerHeight + 10f, innerWidth)
                }
            }
            return totalHeight
        }

        fun drawFooterBox(yPos: Float): Float {
            val padding = 16f
            val paidLabel = if (model.isPaid) "[x] Paid" else "[ ] Paid"
            val notPaidLabel = if (model.isPaid) "[ ] Not Paid" else "[x] Not Paid"
            val titleHeight = drawPairRow(paidLabel, notPaidLabel, 0f, footerPaint, footerPaint, measureOnly = true)
            val contentHeight = titleHeight + padding * 2
            if (draw && canvas != null) {
                canvas.drawRect(left, yPos, right, yPos + contentHeight, strokePaint)
                drawPairRow(paidLabel, notPaidLabel, yPos + padding, footerPaint, footerPaint)
            }
            return contentHeight
        }

        // Each block adds its measured height to y, so a wrapped merchant name pushes everything
        // below it down.
        y += layoutAndMaybeDraw(model.merchantName, titlePaint, left, y, widthPx)
        model.merchantSubtitle?.let {
            y += 6f
            y += layoutAndMaybeDraw(it, subtitlePaint, left, y, widthPx)
        }
        y += gap
        y += drawHeaderBox(model.paymentTitle, model.paymentDetail, y)
        y += gap
        y += drawHeaderBox(model.fulfillmentTitle, null, y)
        y += gap

        // Each section is a heading, 8 px, then one pair row per entry with lineGap after each
        // row.
        y += layoutAndMaybeDraw("Client info:", sectionTitlePaint, left, y, widthPx)
        y += 8f
        model.clientRows.forEach { row ->
            y += drawPairRow(row.first, row.second, y, detailPaint, valuePaint)
            y += lineGap
        }

        y += 10f
        y += layoutAndMaybeDraw("Order details:", sectionTitlePaint, left, y, widthPx)
        y += 8f
        model.orderRows.forEach { row ->
            y += drawPairRow(row.first, row.second, y, detailPaint, valuePaint)
            y += lineGap
        }

        y += 12f
        y += layoutAndMaybeDraw("Items:", sectionTitlePaint, left, y, widthPx)
        y += 8f
        // Addons are laid out at the full content width from the left margin beneath their item's
        // row, with 2 px after each addon and 6 px after the whole item.
        model.items.forEach { item ->
            y += drawPairRow(item.title, item.price, y, itemPaint, itemPricePaint)
            y += 4f
            item.addons.forEach { addon ->
                y += layoutAndMaybeDraw(addon, addonPaint, left, y, widthPx)
                y += 2f
            }
            y += 6f
        }

        // The dashed rule is drawn at the current y only in the drawing pass. Both passes then add
        // the same 14 px.
        if (draw && canvas != null) {
            canvas.drawLine(left, y, right, y, dashPaint)
        }
        y += 14f

        model.totals.forEach { total ->
            val paint = if (total.highlight) totalBoldPaint else totalPaint
            y += drawPairRow(total.label, total.value, y, paint, paint)
            y += if (total.highlight) 8f else 4f
        }

        // These two steps add 36 px of bottom margin. The returned value is what
        // renderReceiptBitmap rounds up to get the bitmap height.
        y += 12f
        y += 24f
        return y
    }

    /**
     * The text size is the base size times the scale, and the bold and italic flags together
     * choose one of four typeface styles.
     */
    private fun textPaint(
        textSizeSp: Float,
        fontScale: Float,
        bold: Boolean = false,
        italic: Boolean = false,
        color: Int = Color.BLACK,
    ): TextPaint {
        return TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = textSizeSp * fontScale
            this.color = color
            typeface = Typeface.create(
                Typeface.DEFAULT,
                when {
                    bold && italic -> Typeface.BOLD_ITALIC
                    bold -> Typeface.BOLD
                    italic -> Typeface.ITALIC
                    else -> Typeface.NORMAL
                },
            )
        }
    }

    private fun bitmapToEscPos(bitmap: Bitmap): ByteArray {
        // The only caller already renders at 576 px, so the bitmap is used as is. A different
        // width would be scaled proportionally, for example 288 x 100 to 576 x 200.
        val scaledBitmap = if (bitmap.width == PRINTER_WIDTH_PX) {
            bitmap
        } else {
            val scaledHeight = (bitmap.height * (PRINTER_WIDTH_PX.toFloat() / bitmap.width.toFloat())).toInt().coerceAtLeast(1)
            Bitmap.createScaledBitmap(bitmap, PRINTER_WIDTH_PX, scaledHeight, true)
        }
        // Rounds up to whole bytes: 576 px gives 72 bytes per row.
        val widthBytes = (scaledBitmap.width + 7) / 8
        // The image is split into strips of at most 255 rows, each with its own header. A 600-row
        // bitmap gives strips of 255, 255 and 90 rows.
        val stripHeight = 255
        val result = mutableListOf<ByteArray>()
        var y = 0
        while (y < scaledBitmap.height) {
            val currentStripHeight = min(stripHeight, scaledBitmap.height - y)
            val imageData = ByteArray(widthBytes * currentStripHeight)
            for (row in 0 until currentStripHeight) {
                for (colByte in 0 until widthBytes) {
                    var value = 0
                    // The leftmost pixel of each group of eight goes to the high bit (0x80 for bit
                    // 0). Positions past the bitmap width stay 0, so they print blank.
                    for (bit in 0 until 8) {
                        val x = colByte * 8 + bit
                        if (x >= scaledBitmap.width) continue
                        val pixel = scaledBitmap.getPixel(x, y + row)
                        if (isDark(pixel)) {
                            value = value or (0x80 shr bit)
                        }
                    }
                    // The data is row-major, widthBytes per row, and each row of the strip starts
                    // at row * widthBytes.
                    imageData[row * widthBytes + colByte] = value.toByte()
                }
            }
            // Four fixed bytes are followed by the width in bytes and the strip height, each
            // written low byte first. For example, 72 becomes 0x48, 0x00 and 90 becomes 0x5A,
            // 0x00.
            val header = byteArrayOf(
                0x1D, 0x76, 0x30, 0x00,
                (widthBytes and 0xFF).toByte(),
                ((widthBytes shr 8) and 0xFF).toByte(),
                (currentStripHeight and 0xFF).toByte(),
                ((currentStripHeight shr 8) and 0xFF).toByte(),
            )
            result += header + imageData
            y += currentStripHeight
        }
        // Concatenates the header-plus-data blocks in strip order into one array.
        return result.fold(ByteArray(0)) { acc, bytes -> acc + bytes }
    }

    /**
     * Pixels with alpha below 128 count as light. Otherwise the weighted luminance must be under
     * 180. DKGRAY (68) and GRAY (136) print, white (255) does not, and the 35-gray header fill
     * prints with its white text left unprinted.
     */
    private fun isDark(color: Int): Boolean {
        val alpha = Color.alpha(color)
        if (alpha < 128) return false
        val luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))
        return luminance < 180
    }

    /**
     * A space becomes "T", and "Z" is appended when the value has neither "Z" nor "+", so a bare
     * "yyyy-MM-dd HH:mm:ss" is read as UTC. The instant is shown in the device's zone with
     * lowercase am/pm. Any parse failure returns the raw string unchanged.
     */
    private fun formatOrderDate(raw: String?): String {
        if (raw.isNullOrBlank()) return "-"
        return runCatching {
            val normalized = raw.replace(" ", "T").let { value ->
                if (value.contains("Z") || value.contains("+")) value else "${value}Z"
            }
            val instant = Instant.parse(normalized)
            val formatter = DateTimeFormatter.ofPattern("d MMMM 'at' hh:mm a", Locale.ENGLISH)
                .withZone(ZoneId.systemDefault())
            formatter.format(instant)
                .replace("AM", "am")
                .replace("PM", "pm")
        }.getOrDefault(raw)
    }

    /**
     * Returns null for missing or empty line items and for a zero sum. Each item contributes its
     * total, or else its price, and an unparseable value counts as 0. Totals "10.00", "abc" and a
     * null total with price "4.50" give 14.50.
     */
    private fun calculateItemsTotal(order: OrderDto): BigDecimal? {
        val items = order.lineItems ?: return null
        if (items.isEmpty()) return null
        return items.fold(BigDecimal.ZERO) { acc, item ->
            val amount = item.total ?: item.price
            acc.add(amount?.let(::parseMoney) ?: BigDecimal.ZERO)
        }.takeIf { it.compareTo(BigDecimal.ZERO) != 0 }
    }

    /**
     * Pickup orders get null. A positive totalShipping wins; otherwise a positive sum of the
     * shipping line totals is used. For example, totalShipping "0.00" with lines "3.00" and "2.50"
     * gives 5.50.
     */
    private fun calculateDeliveryFee(order: OrderDto): BigDecimal? {
        if (order.isPickupOrder()) return null
        val shippingTotal = parseMoney(order.totalShipping)
        if (shippingTotal != null && shippingTotal > BigDecimal.ZERO) {
            return shippingTotal
        }

        val shippingLines = order.shippingLines
        if (!shippingLines.isNullOrEmpty()) {
            val lineTotal = shippingLines.fold(BigDecimal.ZERO) { acc, line ->
                acc.add(line.total?.let(::parseMoney) ?: BigDecimal.ZERO)
            }
            if (lineTotal > BigDecimal.ZERO) return lineTotal
        }

        // Default delivery fee when no positive shipping amount is present.
        return BigDecimal("5.00")
    }

    /**
     * A positive totalTax is returned as is. Otherwise the fee is the order total minus items
     * minus delivery, kept only if positive: 30 - 22 - 5 gives 3.00. A missing or unparseable
     * order total gives null.
     */
    private fun calculateServiceFee(
        order: OrderDto,
        itemsTotal: BigDecimal?,
        deliveryFee: BigDecimal?,
    ): BigDecimal? {
        val taxTotal = parseMoney(order.totalTax)
        if (taxTotal != null && taxTotal > BigDecimal.ZERO) {
            return taxTotal
        }

        val orderTotal = parseMoney(order.total) ?: return null
        val items = itemsTotal ?: BigDecimal.ZERO
        val delivery = deliveryFee ?: BigDecimal.ZERO
        val computed = orderTotal.subtract(items).subtract(delivery)
        return if (computed > BigDecimal.ZERO) computed else null
    }

    /**
     * "A$" is removed before "$", so "A$12.50" becomes 12.50 and "$ 3" trims to 3. A value with
     * thousands separators such as "1,200.00" does not parse and gives null.
     */
    private fun parseMoney(raw: String?): BigDecimal? {
        if (raw.isNullOrBlank()) return null
        val normalized = raw.replace("A$", "").replace("$", "").trim()
        return normalized.toBigDecimalOrNull()
    }

    private fun formatMoney(amount: BigDecimal): String {
        // HALF_UP rounds 2.345 to A$2.35. toPlainString never uses exponent notation, and a
        // negative amount prints as "A$-1.50".
        return "A$" + amount.setScale(2, RoundingMode.HALF_UP).toPlainString()
    }

    private fun formatAddonPrice(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        val amount = parseMoney(raw) ?: return raw
        return formatMoney(amount)
    }
}
