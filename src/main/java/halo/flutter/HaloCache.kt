/*
 * Sums the sizes of all files under the app's internal and external cache directories, and deletes
 * their contents. listOfNotNull skips a missing external cache directory.
 */
package halo.flutter

import android.content.Context
import java.io.File

/**
 * 应用缓存：cacheDir 与 externalCacheDir 下的所有文件
 */
object HaloCache {
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    fun queryCache(context: Context): Long =
        cacheDirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }

    // 只删除目录里的内容，保留缓存目录本身
    fun clearCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }
}
