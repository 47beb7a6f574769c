/*
 * Holds the incoming message bytes as UTF-8 text, and encode returns that text's UTF-8 bytes
 * unchanged.
 */
package com.selvivik.halo.rong

import io.rong.imlib.model.MessageContent

/**
 * 自定义消息：保存融云传来的 JSON 内容，编码时原样返回
 */
abstract class JsonMessage(data: ByteArray) : MessageContent() {
    private val content = String(data, Charsets.UTF_8)

    override fun encode(): ByteArray = content.toByteArray(Charsets.UTF_8)
}
