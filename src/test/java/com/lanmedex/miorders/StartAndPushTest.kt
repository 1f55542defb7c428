/*
 * Checks the app's start and an FCM push under Robolectric. The first test reads the channel and
 * Firebase options that start produced and stores settings. It then builds a second application
 * object on the same base context, whose onCreate must load those settings back. The second test
 * points the app at a local WooStoreStub, hands a push straight to MiOrdersFcmService and checks
 * the refreshed orders and the posted notification.
 */
package com.lanmedex.miorders

import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import com.lanmedex.miorders.data.settings.AppSettings
import com.lanmedex.miorders.fcm.MiOrdersFcmService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** PROJECT.md jobs 1 and 10: the app's start and a push. */
@RunWith(RobolectricTestRunner::class)
class StartAndPushTest {
    private val app = ApplicationProvider.getApplicationContext<MiOrdersApplication>()
    private val notifications = app.getSystemService(NotificationManager::class.java)!!

    @Test
    fun startCreatesTheChannelInitialisesFirebaseAndLoadsWhatTheLastRunStored() {
        val channel = notifications.getNotificationChannel(MiOrdersApplication.CHANNEL_ORDERS)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertTrue(channel.shouldVibrate())
        assertEquals("miorders-placeholder", FirebaseApp.getInstance().options.projectId)

        runBlocking {
            // The spaces and trailing slash around the URL must be gone once loaded, as the
            // baseUrl check below shows.
            AppSettings(app).setApiConfig(" http://127.0.0.1:1/ ", "ck_1", "cs_1")
            AppSettings(app).setOrderColors("#00838F", "#1565C0")
            // Only the waiting colour is set, and the printed colour stays null after the reload.
            AppSettings(app).setStatusColors("#D84315", null, null)
        }
        // the next launch: a new application object on the same files runs the app's own start
        val next = MiOrdersApplication()
        // attachBaseContext is protected, so reflection gives the new object the running app's
        // base context, and with it the same stored files.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(next, app.baseContext)
        next.onCreate()
        with(next.apiConfigHolder) {
            assertEquals(listOf("http://127.0.0.1:1", "ck_1", "cs_1"), listOf(baseUrl, consumerKey, consumerSecret))
            assertEquals(listOf("#00838F", "#1565C0", "#D84315", null), listOf(pickupColorHex, deliveryColorHex, statusWaitingColorHex, statusPrintedColorHex))
        }
    }

    private fun push(data: Map<String, String>): MiOrdersFcmService {
        val service = Robolectric.buildService(MiOrdersFcmService::class.java).create().get()
        // Each map entry becomes a string extra of the Bundle, which the message exposes as its
        // data.
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        return service
    }

    @Test
    fun aPushRefreshesTheOrdersAndPostsANotificationThatOpensTheOrder() {
        val store = startStore()
        try {
            useStore(store)
            val service = push(mapOf("order_id" to "102", "title" to "Order #102", "body" to "Ben ordered"))
            // The refresh runs in the background. The loop drains the main looper and sleeps
            // briefly until orders arrive, giving up after 10 seconds so that a failed fetch ends
            // in the assertion below rather than a hang.
            val deadline = System.currentTimeMillis() + 10_000
            while (service.orderRepository.orders.value.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(listOf(101L, 102L, 103L, 105L), service.orderRepository.orders.value.map { it.id })
            val posted = shadowOf(notifications).allNotifications.single()
            assertEquals(MiOrdersApplication.CHANNEL_ORDERS, posted.channelId)
            assertEquals("Order #102", posted.extras.getString("android.title"))
            assertEquals("Ben ordered", posted.extras.getString("android.text"))
            val intent = shadowOf(posted.contentIntent).savedIntent
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            assertEquals(102L, intent.getLongExtra(MiOrdersFcmService.EXTRA_ORDER_ID, 0))

            // A push without title or body falls back to fixed text, and single() shows that it
            // replaced the earlier notification instead of adding a second one.
            push(mapOf("order_id" to "103"))
            val plain = shadowOf(notifications).allNotifications.single()
            assertEquals("New order", plain.extras.getString("android.title"))
            assertEquals("A new order has been received.", plain.extras.getString("android.text"))
        } finally {
            store.stop()
        }
    }
}
