// Stand-in for the RongCloud IM SDK (a messaging service not served here): a message type's object name and
// how the IM engine keeps it.
package io.rong.imlib

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class MessageTag(val value: String, val flag: Int) {
    companion object {
        const val ISPERSISTED = 1
        const val ISCOUNTED = 3
        const val STATUS = 16
    }
}
