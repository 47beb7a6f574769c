// Stand-in for the RongCloud IM SDK (a messaging service not served here): the base of message contents.
package io.rong.imlib.model

abstract class MessageContent {
    abstract fun encode(): ByteArray
}
