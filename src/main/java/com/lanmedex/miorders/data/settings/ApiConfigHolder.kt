package com.lanmedex.miorders.data.settings

import javax.inject.Inject
import javax.inject.Singleton

/**
 * In-memory holder for API configuration.
 * AppModule reads from here to build the API client.
 * Customization colors are also kept here.
 */
@Singleton
class ApiConfigHolder @Inject constructor() {
    /**
     * Volatile so values written on one thread are seen by the OkHttp interceptor on network
     * threads. Blank key or secret means requests go out without credentials.
     */
    @Volatile var baseUrl: String = ""
    @Volatile var consumerKey: String = ""
    @Volatile var consumerSecret: String = ""

    // Customization Hex Strings
    @Volatile var pickupColorHex: String? = null
    @Volatile var deliveryColorHex: String? = null
    @Volatile var fulfillmentBadgeColorHex: String? = null
    @Volatile var statusWaitingColorHex: String? = null
    @Volatile var statusPrintedColorHex: String? = null
    @Volatile var statusCompletedColorHex: String? = null
}
