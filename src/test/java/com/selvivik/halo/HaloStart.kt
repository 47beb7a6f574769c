package com.selvivik.halo

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: launches the app under Robolectric, then acts as the Dart side, reading lines
 * `method {json arguments}` from stdin and printing each reply. Run: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner::class)
class HaloStart {
    @Test
    fun start() {
        val activity = launch()
        System.`in`.bufferedReader().forEachLine { line ->
            val method = line.trim().substringBefore(' ')
            if (method.isEmpty()) return@forEachLine
            val json = line.trim().substringAfter(' ', "")
            val arguments = if (json.isBlank()) null else JSONObject(json).let { o -> o.keys().asSequence().associateWith { o.get(it) } }
            println("$method -> ${activity.send(method, arguments)}")
        }
    }
}
