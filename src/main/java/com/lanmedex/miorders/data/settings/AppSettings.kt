/*
 * Persists the app's API connection settings and several colour choices as string entries in a
 * Preferences DataStore. Readers either observe the three API values as flows or take a single
 * snapshot with first(). The load methods copy one snapshot into an ApiConfigHolder. Writers go
 * through edit, which applies all changes of one call together. Colour getters differ on missing
 * entries: order colours come back empty, while badge and status colours come back null.
 */
package com.lanmedex.miorders.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** One DataStore per process for the API settings and colours. */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "miorders_settings")

/**
 * Injected as one shared instance, and every member reads and writes the same DataStore declared
 * above, so a value written through one method is seen by all readers.
 */
@Singleton
class AppSettings @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // Each of these flows emits again whenever any entry in the store changes, not only its own
    // key, and an unset key maps to the empty string.
    val apiBaseUrl: Flow<String> = context.dataStore.data.map { it[KEY_API_BASE_URL] ?: "" }
    val apiConsumerKey: Flow<String> = context.dataStore.data.map { it[KEY_API_CONSUMER_KEY] ?: "" }
    val apiConsumerSecret: Flow<String> = context.dataStore.data.map { it[KEY_API_CONSUMER_SECRET] ?: "" }

    // Writes all three values in one edit. Only the base URL is normalised: it is trimmed, then
    // one trailing slash is dropped, so " host/api/ " is stored as "host/api" while "host//" keeps
    // one slash. The key and secret are stored exactly as passed.
    suspend fun setApiConfig(baseUrl: String, consumerKey: String, consumerSecret: String) {
        context.dataStore.edit { prefs ->
            prefs[KEY_API_BASE_URL] = baseUrl.trim().removeSuffix("/")
            prefs[KEY_API_CONSUMER_KEY] = consumerKey
            prefs[KEY_API_CONSUMER_SECRET] = consumerSecret
        }
    }

    /** Loads the stored settings into the given config holder. */
    suspend fun loadInto(holder: ApiConfigHolder) {
        // Reads one snapshot so every holder field comes from the same stored state. API strings
        // default to empty, while colours stay null when unset.
        val prefs = context.dataStore.data.first()
        holder.baseUrl = prefs[KEY_API_BASE_URL] ?: ""
        holder.consumerKey = prefs[KEY_API_CONSUMER_KEY] ?: ""
        holder.consumerSecret = prefs[KEY_API_CONSUMER_SECRET] ?: ""
        holder.pickupColorHex = prefs[KEY_PICKUP_COLOR_HEX]
        holder.deliveryColorHex = prefs[KEY_DELIVERY_COLOR_HEX]
        holder.fulfillmentBadgeColorHex = prefs[KEY_FULFILLMENT_BADGE_COLOR_HEX]
        holder.statusWaitingColorHex = prefs[KEY_STATUS_WAITING_COLOR_HEX]
        holder.statusPrintedColorHex = prefs[KEY_STATUS_PRINTED_COLOR_HEX]
        holder.statusCompletedColorHex = prefs[KEY_STATUS_COMPLETED_COLOR_HEX]
    }

    /** Loads the settings into the holder and returns base URL, consumer key and consumer secret. */
    suspend fun getCurrentAndLoadInto(holder: ApiConfigHolder): Triple<String, String, String> {
        // Does the same copying as loadInto from a single snapshot, so the returned triple equals
        // what was put into the holder.
        val prefs = context.dataStore.data.first()
        val baseUrl = prefs[KEY_API_BASE_URL] ?: ""
        val consumerKey = prefs[KEY_API_CONSUMER_KEY] ?: ""
        val consumerSecret = prefs[KEY_API_CONSUMER_SECRET] ?: ""
        holder.baseUrl = baseUrl
        holder.consumerKey = consumerKey
        holder.consumerSecret = consumerSecret
        holder.pickupColorHex = prefs[KEY_PICKUP_COLOR_HEX]
        holder.deliveryColorHex = prefs[KEY_DELIVERY_COLOR_HEX]
        holder.fulfillmentBadgeColorHex = prefs[KEY_FULFILLMENT_BADGE_COLOR_HEX]
        holder.statusWaitingColorHex = prefs[KEY_STATUS_WAITING_COLOR_HEX]
        holder.statusPrintedColorHex = prefs[KEY_STATUS_PRINTED_COLOR_HEX]
        holder.statusCompletedColorHex = prefs[KEY_STATUS_COMPLETED_COLOR_HEX]
        return Triple(baseUrl, consumerKey, consumerSecret)
    }

    /** Pickup and delivery order colors as hex; empty when not set. */
    suspend fun getOrderColors(): Pair<String, String> {
        // The first value is pickup and the second is delivery; missing keys give "" rather than
        // null.
        val prefs = context.dataStore.data.first()
        val nonShipping = prefs[KEY_PICKUP_COLOR_HEX] ?: ""
        val shipping = prefs[KEY_DELIVERY_COLOR_HEX] ?: ""
        return nonShipping to shipping
    }

    // A null argument leaves that stored colour as it is, so these setters never remove an entry;
    // with both null the edit writes nothing.
    suspend fun setOrderColors(pickupHex: String?, deliveryHex: String?) {
        context.dataStore.edit { prefs ->
            pickupHex?.let { prefs[KEY_PICKUP_COLOR_HEX] = it }
            deliveryHex?.let { prefs[KEY_DELIVERY_COLOR_HEX] = it }
        }
    }

    /** Fulfillment badge color as hex, or null when not set. */
    suspend fun getFulfillmentBadgeColor(): String? {
        val prefs = context.dataStore.data.first()
        return prefs[KEY_FULFILLMENT_BADGE_COLOR_HEX]
    }

    suspend fun setFulfillmentBadgeColor(hex: String?) {
        // Null leaves any stored badge colour unchanged.
        context.dataStore.edit { prefs -> hex?.let { prefs[KEY_FULFILLMENT_BADGE_COLOR_HEX] = it } }
    }

    /** Waiting, printed and completed status colors as hex, each null when not set. */
    suspend fun getStatusColors(): Triple<String?, String?, String?> {
        // The triple is ordered waiting, printed, completed.
        val prefs = context.dataStore.data.first()
        return Triple(
            prefs[KEY_STATUS_WAITING_COLOR_HEX],
            prefs[KEY_STATUS_PRINTED_COLOR_HEX],
            prefs[KEY_STATUS_COMPLETED_COLOR_HEX]
        )
    }

    // Each null argument skips its key, as in setOrderColors.
    suspend fun setStatusColors(waitingHex: String?, printedHex: String?, completedHex: String?) {
        context.dataStore.edit { prefs ->
            waitingHex?.let { prefs[KEY_STATUS_WAITING_COLOR_HEX] = it }
            printedHex?.let { prefs[KEY_STATUS_PRINTED_COLOR_HEX] = it }
            completedHex?.let { prefs[KEY_STATUS_COMPLETED_COLOR_HEX] = it }
        }
    }

    // These strings are the names stored on disk; renaming one leaves previously saved values
    // under the old name, where these methods no longer read them.
    companion object {
        private val KEY_API_BASE_URL = stringPreferencesKey("api_base_url")
        private val KEY_API_CONSUMER_KEY = stringPreferencesKey("api_consumer_key")
        private val KEY_API_CONSUMER_SECRET = stringPreferencesKey("api_consumer_secret")
        private val KEY_PICKUP_COLOR_HEX = stringPreferencesKey("pickup_color_hex")
        private val KEY_DELIVERY_COLOR_HEX = stringPreferencesKey("delivery_color_hex")
        private val KEY_FULFILLMENT_BADGE_COLOR_HEX = stringPreferencesKey("fulfillment_badge_color_hex")
        private val KEY_STATUS_WAITING_COLOR_HEX = stringPreferencesKey("status_waiting_color_hex")
        private val KEY_STATUS_PRINTED_COLOR_HEX = stringPreferencesKey("status_printed_color_hex")
        private val KEY_STATUS_COMPLETED_COLOR_HEX = stringPreferencesKey("status_completed_color_hex")
    }
}
