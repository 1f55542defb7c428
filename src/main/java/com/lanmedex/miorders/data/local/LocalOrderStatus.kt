package com.lanmedex.miorders.data.local

/** Order statuses tracked on this device. */
enum class LocalOrderStatus { WAITING, PRINTED, COMPLETED }
