package com.selvivik.halo.rong

import io.rong.imlib.MessageTag

/**
 * 私聊系统消息，存储不计入未读
 */
@MessageTag(value = "HL:PrivateSysMsg", flag = MessageTag.ISPERSISTED)
class PrivateSystemMessage(data: ByteArray) : JsonMessage(data)
