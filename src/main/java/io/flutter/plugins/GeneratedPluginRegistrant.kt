/*
 * Adds HaloFlutterPlugin to the engine's plugin registry, which attaches it to the engine at once.
 */
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine
import halo.flutter.HaloFlutterPlugin

/**
 * 注册应用的 Flutter 插件
 */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(HaloFlutterPlugin())
    }
}
