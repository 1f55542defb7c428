/*
 * Handles incoming Firebase push messages. Each message starts the order repository's push handler
 * in a coroutine and posts a high-priority notification. Tapping the notification opens
 * MainActivity and passes the order id when the message has a numeric one. The title and body come
 * from the notification payload first, then from the data payload, then from fixed text.
 */
package com.lanmedex.miorders.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.lanmedex.miorders.MainActivity
import com.lanmedex.miorders.MiOrdersApplication
import com.lanmedex.miorders.data.repository.OrderRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MiOrdersFcmService : Hilt_MiOrdersFcmService() {

    @Inject lateinit var orderRepository: OrderRepository

    /**
     * With SupervisorJob, one failed repository call does not cancel the scope, so later messages
     * can still launch work.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    companion object {
        // Because this id is fixed, each new notification replaces the previous one instead of
        // stacking.
        private const val NOTIFICATION_ID = 1001
        const val EXTRA_ORDER_ID = "order_id"
    }

    override fun onNewToken(token: String) {
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // A missing or non-numeric order_id gives null, and then no extra is put on the intent.
        val orderId = data["order_id"]?.toLongOrNull()
        val title = message.notification?.title ?: data["title"] ?: "New order"
        val body = message.notification?.body ?: data["body"] ?: "A new order has been received."

        // Let the repository react to the new order push
        serviceScope.launch {
            orderRepository.onNewOrderPush()
        }

        showNotification(title, body, orderId)
    }

    private fun showNotification(title: String, body: String, orderId: Long?) {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            orderId?.let { putExtra(EXTRA_ORDER_ID, it) }
        }
        // The order id, truncated to Int, is the request code, so different orders get separate
        // PendingIntents. With no id the code is 0, and FLAG_UPDATE_CURRENT refreshes that
        // intent's extras.
        val pending = PendingIntent.getActivity(
            this,
            orderId?.toInt() ?: 0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, MiOrdersApplication.CHANNEL_ORDERS)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()

        val nm = getSystemService(NotificationManager::class.java)
        nm?.notify(NOTIFICATION_ID, notification)
    }
}
