package com.lanmedex.miorders.ui.orders

import androidx.compose.ui.graphics.Color
import android.graphics.Color as AndroidColor

/**
 * Converts a hex color string (e.g. "#4CAF50", or "4CAF50" as Settings accepts it) to a Compose [Color].
 * Returns null if the string is invalid or cannot be parsed.
 */
fun parseHexColor(hex: String): Color? {
    // parseColor throws for malformed or unknown strings; runCatching turns any such failure into
    // null instead of crashing the caller.
    return runCatching {
        Color(AndroidColor.parseColor("#" + hex.removePrefix("#")))
    }.getOrNull()
}
