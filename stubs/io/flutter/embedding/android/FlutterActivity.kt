// Stand-in for Flutter's Android embedding (a host program not served here): the activity that makes the
// engine, registers the app's plugins through GeneratedPluginRegistrant, found by name, and attaches them.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    val context: Context
        get() = this

    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
            .getMethod("registerWith", FlutterEngine::class.java).invoke(null, engine)
        engine.plugins.attachToActivity(this)
    }

    override fun onDestroy() {
        flutterEngine?.plugins?.detachFromActivity()
        super.onDestroy()
    }
}
