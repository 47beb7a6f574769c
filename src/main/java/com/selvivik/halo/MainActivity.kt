/*
 * Flutter host activity that, on creation, registers three custom Rong message content classes
 * with the IM wrapper engine and sets FLAG_SECURE on the window unless the app is debuggable. Each
 * time it starts, it clears all Rong notifications. A failure in any step is logged or printed and
 * does not stop the activity.
 */
package com.selvivik.halo

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import cn.rongcloud.im.wrapper.flutter.RCIMWrapperEngine

import com.selvivik.halo.rong.CallRingMessage
import com.selvivik.halo.rong.CustomPrivateMessage
import com.selvivik.halo.rong.PrivateSystemMessage

import io.flutter.embedding.android.FlutterActivity
import io.rong.push.notification.RongNotificationInterface

class MainActivity : FlutterActivity() {
    private val TAG = "MainActivity"

    /**
     * 非调试包禁止截屏
     */
    private fun disableScreenshots() {
        try {
            // A null applicationInfo is treated like a release build, so screenshots are blocked
            // whenever the debuggable flag can't be read.
            if (context.applicationInfo == null || (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "初始化禁止截屏错误")
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // Runs on every onStart, so notifications are cleared each time the activity becomes
            // visible again, not only at launch.
            RongNotificationInterface.removeAllNotification(context)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The two setup steps are independent and each catches its own errors, so a failed
        // registration still lets screenshot blocking run.
        registerMessageTypes()
        disableScreenshots()
    }

    /**
     * 初始化融云自定义消息
     */
    private fun registerMessageTypes() {
        try {
            // 自定义消息类原型
            val messageContentPrototypeList: ArrayList<Class<*>> = ArrayList()

            messageContentPrototypeList.add(CallRingMessage::class.java)

            messageContentPrototypeList.add(CustomPrivateMessage::class.java)

            messageContentPrototypeList.add(PrivateSystemMessage::class.java)

            // 添加到融云管理器中
            RCIMWrapperEngine.getInstance().messageContentClassList = messageContentPrototypeList
        } catch (e: Exception) {
            Log.e(TAG, "初始化融云自定义消息错误")
            e.printStackTrace()
        }
    }
}
