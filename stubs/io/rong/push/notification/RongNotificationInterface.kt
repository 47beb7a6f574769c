// Stand-in for the RongCloud push SDK (a messaging service not served here): its notifications.
package io.rong.push.notification

import android.app.NotificationManager
import android.content.Context

class PushNotificationMessage

object RongNotificationInterface {
    @JvmStatic
    fun removeAllNotification(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }
}
