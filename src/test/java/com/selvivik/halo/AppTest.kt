/*
 * Robolectric tests of app startup: the application registers a push listener, and the main
 * activity registers the three custom message types and clears notifications. They also check that
 * message content encodes back to its source JSON and that the window blocks screenshots unless
 * the app is debuggable. Each activity comes from launch, which runs create, start and resume.
 */
package com.selvivik.halo

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.view.WindowManager
import org.robolectric.RuntimeEnvironment
import cn.rongcloud.im.wrapper.flutter.RCIMWrapperEngine
import com.selvivik.halo.rong.CallRingMessage
import com.selvivik.halo.rong.CustomPrivateMessage
import com.selvivik.halo.rong.PrivateSystemMessage
import io.rong.push.PushType
import io.rong.push.RongPushClient
import io.rong.push.notification.PushNotificationMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    @Test
    fun mainApplicationRegistersPushListenerThatRecordsArrivals() {
        assertTrue(app is MainApplication)
        val listener = RongPushClient.listener!!
        assertTrue(listener is MainApplication.RongPushListener)
        val message = PushNotificationMessage()
        // The call must return false and also append the push type, paired with this same message
        // object, to arrivals.
        assertFalse(listener.preNotificationMessageArrived(app, PushType.GOOGLE_FCM, message))
        assertEquals(PushType.GOOGLE_FCM to message, RongPushClient.arrivals.last())
    }

    @Test
    fun mainActivityRegistersMessageTypes() {
        launch()
        // assertEquals compares the lists element by element, so the three classes must be
        // registered in exactly this order.
        assertEquals(
            listOf(CallRingMessage::class.java, CustomPrivateMessage::class.java, PrivateSystemMessage::class.java),
            RCIMWrapperEngine.getInstance().messageContentClassList
        )
    }

    @Test
    fun messageEncodesTheJsonItWasBuiltFrom() {
        val json = """{"content":"你好","extra":{"uid":7}}"""
        assertEquals(json, String(CustomPrivateMessage(json.toByteArray()).encode()))
    }

    @Test
    fun screenshotsBlockedOnlyWhenNotDebuggable() {
        val secure = WindowManager.LayoutParams.FLAG_SECURE
        // Masking with FLAG_SECURE isolates that one bit: the result equals the flag when it is
        // set and 0 when it is clear.
        assertEquals(secure, launch().window.attributes.flags and secure)
        // Setting FLAG_DEBUGGABLE on the shared application info before a second launch flips the
        // expected outcome.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertEquals(0, launch().window.attributes.flags and secure)
    }

    @Test
    fun notificationsClearedOnStart() {
        val manager = app.getSystemService(NotificationManager::class.java)
        manager.notify(1, Notification.Builder(app, "push").setSmallIcon(android.R.drawable.ic_dialog_info).build())
        assertEquals(1, shadowOf(manager).allNotifications.size)
        launch()
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }
}
