package com.selvivik.halo

import android.content.Intent
import android.os.Looper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The Dart side's stand-in: a reply from the plugin's channel. */
class Reply : MethodChannel.Result {
    var done = false
    var value: Any? = null
    var code: String? = null
    var message: String? = null

    override fun success(result: Any?) {
        value = result
        done = true
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        code = errorCode
        message = errorMessage
        done = true
    }

    override fun notImplemented() {
        code = "notImplemented"
        done = true
    }

    override fun toString() = if (!done) "no reply" else if (code != null) "error $code: $message" else "$value"
}

/** Launches MainActivity as Android does: create, start, resume. */
fun launch(intent: Intent? = null): MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

/** Sends a call over the plugin's channel and lets the main looper run until the reply comes (10 s at most). */
fun FlutterActivity.send(method: String, arguments: Map<String, Any?>? = null): Reply {
    val reply = Reply()
    flutterEngine!!.dartExecutor.send("@@_halo_flutter_plugin_##", MethodCall(method, arguments), reply)
    val end = System.currentTimeMillis() + 10_000
    while (!reply.done && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (!reply.done) Thread.sleep(5)
    }
    return reply
}
