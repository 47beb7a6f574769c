// Stand-in for the RongCloud IM SDK's Flutter wrapper (a messaging service not served here): the engine
// keeps the custom message content classes that the app registers.
package cn.rongcloud.im.wrapper.flutter

class RCIMWrapperEngine private constructor() {
    var messageContentClassList: List<Class<*>> = emptyList()

    companion object {
        private val instance = RCIMWrapperEngine()

        @JvmStatic
        fun getInstance(): RCIMWrapperEngine = instance
    }
}
