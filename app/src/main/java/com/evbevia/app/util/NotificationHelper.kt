package com.evbevia.app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.evbevia.app.R

/** The app's notification channels; their names follow the app language, so a language change re-runs this. */
object NotificationHelper {
    const val CART_REMINDER_CHANNEL = "cart_reminder"

    fun ensureChannels(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            CART_REMINDER_CHANNEL,
            UiStrings.get(R.string.notification_channel_cart),
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply { description = UiStrings.get(R.string.notification_channel_cart_description) }
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }
}
