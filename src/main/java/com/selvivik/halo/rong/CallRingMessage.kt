package com.selvivik.halo.rong

import io.rong.imlib.MessageTag

/**
 * 来电响铃消息，不存储
 */
@MessageTag(value = "HL:CallRingMsg", flag = MessageTag.STATUS)
class CallRingMessage(data: ByteArray) : JsonMessage(data)
