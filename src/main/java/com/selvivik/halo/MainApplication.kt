/*
 * Application that installs a Rong push event listener only in the app's main process. It finds
 * that process by matching this pid in the running process list and comparing that process's name
 * to the package name. The listener ignores every callback except the pre-arrival one, where it
 * records the arrival event and returns false.
 */
package com.selvivik.halo

import android.app.ActivityManager
import android.content.Context
import android.os.Process

import io.flutter.app.FlutterApplication
import io.rong.push.PushEventListener
import io.rong.push.PushType
import io.rong.push.RongPushClient
import io.rong.push.notification.PushNotificationMessage

class MainApplication : FlutterApplication() {

    private fun isMainProcess(context: Context): Boolean {
        val activityManager: ActivityManager? = context.getSystemService(
            ACTIVITY_SERVICE
        ) as? ActivityManager
        var processName: String? = null
        activityManager?.let { manager ->
            manager.runningAppProcesses?.let {
                // If the process list is null or has no entry for this pid, processName stays null
                // and the comparison below yields false, so no listener is set.
                processName = it.firstOrNull { process -> process.pid == Process.myPid() }?.processName
            }
        }
        return context.applicationInfo.packageName == processName
    }

    private fun initPushClient() {
        // The app's other processes skip registration, so only the main process gets the listener.
        if (isMainProcess(this)) {
            RongPushClient.setPushEventListener(RongPushListener())
        }
    }

    override fun onCreate() {
        super.onCreate()
        try {
            // Any Throwable from setup is printed and swallowed, so application start-up continues
            // without the listener.
            initPushClient()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    // 自定义类实现 PushEventListener 监听离线推送点击和通知到达等回调事件。
    class RongPushListener : PushEventListener {
        override fun afterNotificationMessageArrived(
            context: Context,
            pushType: PushType,
            notificationMessage: PushNotificationMessage
        ) {
        }

        override fun onNotificationMessageClicked(
            context: Context,
            pushType: PushType,
            notificationMessage: PushNotificationMessage
        ): Boolean {
            return false
        }

        override fun onThirdPartyPushState(pushType: PushType, action: String, resultCode: Long) {
        }

        override fun onTokenReceived(pushType: PushType?, token: String?) {
        }

        override fun onTokenReportResult(reportType: PushType?, code: Int, finalType: PushType?, finalToken: String?) {
        }

        override fun preNotificationMessageArrived(
            context: Context,
            pushType: PushType,
            notificationMessage: PushNotificationMessage
        ): Boolean {
            RongPushClient.recordPushArriveEvent(context, pushType, notificationMessage)
            return false
        }

    }
}
