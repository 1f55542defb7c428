/*
 * Sets up shared services when the process starts, before any screen runs. It registers the
 * high-importance orders notification channel, loads saved API settings into the shared
 * ApiConfigHolder, and subscribes the device to the FCM topic "miorders".
 */
package com.lanmedex.miorders

import android.app.NotificationChannel
import android.app.NotificationManager
import com.google.firebase.messaging.FirebaseMessaging
import com.lanmedex.miorders.data.settings.ApiConfigHolder
import com.lanmedex.miorders.data.settings.AppSettings
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

@HiltAndroidApp
open class MiOrdersApplication : Hilt_MiOrdersApplication() {
    companion object {
        /**
         * This is the id of the channel that createNotificationChannel registers. Registering the
         * same id again on a later start does not create a second channel.
         */
        const val CHANNEL_ORDERS = "miorders_orders"
    }

    /**
     * Hilt injects both fields inside super.onCreate, so nothing may read them before that call.
     */
    @Inject lateinit var apiConfigHolder: ApiConfigHolder
    @Inject lateinit var appSettings: AppSettings

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        
        // Cargar configuración de API inmediatamente
        runBlocking {
            // runBlocking holds the main thread until loadInto finishes, so the holder is filled
            // before onCreate returns.
            appSettings.loadInto(apiConfigHolder)
        }
        
        // Suscribirse al topic de FCM
        FirebaseMessaging.getInstance().subscribeToTopic("miorders")
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ORDERS,
            getString(R.string.app_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "New order notifications"
            enableVibration(true)
        }
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
    }
}
