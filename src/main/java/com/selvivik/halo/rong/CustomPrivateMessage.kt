package com.selvivik.halo.rong

import io.rong.imlib.MessageTag

/**
 * 私聊自定义消息，存储并计入未读
 */
@MessageTag(value = "HL:PrivateMsg", flag = MessageTag.ISCOUNTED)
class CustomPrivateMessage(data: ByteArray) : JsonMessage(data)
