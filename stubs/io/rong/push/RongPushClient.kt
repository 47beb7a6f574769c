// Stand-in for the RongCloud push SDK (a messaging service not served here): it keeps the app's push
// listener and the arrivals that the app records.
package io.rong.push

import android.content.Context
import io.rong.push.notification.PushNotificationMessage

enum class PushType { RONG, GOOGLE_FCM }

interface PushEventListener {
    fun preNotificationMessageArrived(context: Context, pushType: PushType, notificationMessage: PushNotificationMessage): Boolean
    fun afterNotificationMessageArrived(context: Context, pushType: PushType, notificationMessage: PushNotificationMessage)
    fun onNotificationMessageClicked(context: Context, pushType: PushType, notificationMessage: PushNotificationMessage): Boolean
    fun onThirdPartyPushState(pushType: PushType, action: String, resultCode: Long)
    fun onTokenReceived(pushType: PushType?, token: String?)
    fun onTokenReportResult(reportType: PushType?, code: Int, finalType: PushType?, finalToken: String?)
}

object RongPushClient {
    var listener: PushEventListener? = null
        private set
    val arrivals = ArrayList<Pair<PushType, PushNotificationMessage>>()

    @JvmStatic
    fun setPushEventListener(listener: PushEventListener) {
        this.listener = listener
    }

    @JvmStatic
    fun recordPushArriveEvent(context: Context, pushType: PushType, message: PushNotificationMessage) {
        // The stub only appends to arrivals and ignores context, unlike the SDK, which reports the
        // arrival event for push statistics.
        arrivals.add(pushType to message)
    }
}
