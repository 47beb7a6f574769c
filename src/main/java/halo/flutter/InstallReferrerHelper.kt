/*
 * Answers a Flutter method call with the install referrer string, through one shared instance. The
 * first successful read is kept in referrer, so later calls reply at once without connecting. A
 * failed setup or a failed read replies with error code -1 and caches nothing, so the next call
 * tries again. The client connection is ended after each setup result, whether it succeeded or
 * not.
 */
package halo.flutter

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import io.flutter.plugin.common.MethodChannel.Result

/**
 * 读取安装来源（utm 参数），读到后缓存，之后不再连接
 */
class InstallReferrerHelper private constructor() {
    private var referrer: String? = null

    fun sendParams(result: Result, context: Context) {
        referrer?.let {
            result.success(it)
            return
        }
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        val value = client.installReferrer.installReferrer
                        referrer = value
                        result.success(value)
                    } catch (e: Exception) {
                        result.error("-1", e.message, null)
                    }
                } else {
                    result.error("-1", "install referrer setup: $responseCode", null)
                }
                client.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {}
        })
    }

    companion object {
        private val instance = InstallReferrerHelper()

        @JvmStatic
        fun getInstance(): InstallReferrerHelper = instance
    }
}
