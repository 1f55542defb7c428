/*
 * Room stores LocalOrderStatus by its enum name, and a null or unknown stored string reads back as
 * null.
 */
package com.lanmedex.miorders.data.local

import androidx.room.TypeConverter

class Converters {
    @TypeConverter
    fun fromStatus(status: LocalOrderStatus?): String? = status?.name

    @TypeConverter
    fun toStatus(value: String?): LocalOrderStatus? =
        value?.let { runCatching { LocalOrderStatus.valueOf(it) }.getOrNull() }
}
