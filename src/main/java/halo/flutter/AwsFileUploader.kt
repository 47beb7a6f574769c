/*
 * Uploads a local file in two HTTP steps on a new background thread. First it sends a GET to the
 * auth server with bucket and key query parameters, and the JSON reply names an upload URL. Then
 * it streams a PUT of the file to that URL. upload reads the bucket once, when it is called, and
 * argument checks throw on the caller's thread. Every progress step and the final outcome are
 * posted to the listener through a main-looper Handler.
 */
package halo.flutter

import android.content.Context
import android.os.Handler
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * 文件上传：先向鉴权服务器要预签名上传地址（GET auth_server_url?bucket=&key=，回复 {"url": ...}），
 * 再把本地文件 PUT 到该地址。网络在子线程，回调在主线程。
 */
class AwsFileUploader(private val authServerUrl: String?) {
    private var bucket = ""

    fun setBucket(bucket: String) {
        this.bucket = bucket
    }

    fun upload(localPath: String?, path: String?, context: Context, listener: AwsUploadListener) {
        val file = File(localPath ?: "")
        require(file.isFile) { "本地文件不存在: $localPath" }
        require(!path.isNullOrEmpty()) { "上传路径不能为空" }
        require(!authServerUrl.isNullOrEmpty()) { "auth_server_url 不能为空" }
        val main = Handler(context.mainLooper)
        val bucket = bucket
        Thread {
            try {
                val query = "bucket=" + URLEncoder.encode(bucket, "UTF-8") + "&key=" + URLEncoder.encode(path, "UTF-8")
                val auth = URL(authServerUrl + (if ('?' in authServerUrl) "&" else "?") + query)
                    .openConnection() as HttpURLConnection
                if (auth.responseCode !in 200..299) {
                    throw IOException("鉴权服务器返回 ${auth.responseCode}")
                }
                val url = JSONObject(auth.inputStream.bufferedReader().use { it.readText() }).getString("url")
                val put = URL(url).openConnection() as HttpURLConnection
                val total = file.length()
                put.requestMethod = "PUT"
                put.doOutput = true
                // Sends Content-Length up front so HttpURLConnection streams the body instead of
                // buffering the whole file in memory.
                put.setFixedLengthStreamingMode(total)
                put.outputStream.use { out ->
                    file.inputStream().use { input ->
                        val buffer = ByteArray(64 * 1024)
                        var sent = 0L
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            sent += n
                            // Copies sent into a val so each posted callback reports the count at
                            // that moment, not the later value.
                            val current = sent
                            main.post { listener.onProgress(current, total) }
                        }
                    }
                }
                val code = put.responseCode
                main.post { if (code in 200..299) listener.onSuccess() else listener.onFailure("存储返回 $code") }
            } catch (e: Exception) {
                main.post { listener.onFailure(e.message ?: e.toString()) }
            }
        }.start()
    }
}
