/*
 * Callbacks that AwsFileUploader posts to the main looper for progress and result.
 */
package halo.flutter

/**
 * 上传回调，均在主线程调用
 */
interface AwsUploadListener {
    fun onProgress(bytesCurrent: Long, bytesTotal: Long)
    fun onFailure(message: String?)
    fun onSuccess()
}
