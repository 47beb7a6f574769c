package halo.flutter

import aws.StorageStandIn
import com.selvivik.halo.launch
import com.selvivik.halo.send
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The classes that the plugin uses: AwsFileUploader, HaloCache, InstallReferrerHelper, through the channel. */
@RunWith(RobolectricTestRunner::class)
class NewClassesTest {
    private val folder = Files.createTempDirectory("storage").toFile()
    private val storage = StorageStandIn(0, folder).start()
    private val authUrl = "http://127.0.0.1:${storage.port}/auth"

    @After
    fun stop() {
        storage.stop()
        folder.deleteRecursively()
    }

    private fun localFile(size: Int) = File.createTempFile("upload", ".bin").apply { writeBytes(ByteArray(size) { it.toByte() }) }

    @Test
    fun uploadStoresTheFileInItsBucket() {
        val activity = launch()
        // 200,000 bytes is more than three 64 KiB buffers (196,608 bytes), so the upload loop
        // reads four chunks, the last one 3,392 bytes.
        val file = localFile(200_000)
        assertEquals(true, activity.send("createAwsFileInstance", mapOf("auth_server_url" to authUrl, "bucket" to "media")).value)
        assertEquals("u/1/a.bin", activity.send("awsFileUpload", mapOf("localPath" to file.path, "path" to "u/1/a.bin")).value)
        assertArrayEquals(file.readBytes(), File(folder, "media/u/1/a.bin").readBytes())
        // The test expects argument b to replace the bucket for this call, so the file must land
        // under other/ instead of media/.
        val second = mapOf("localPath" to file.path, "path" to "b.bin", "b" to "other")
        assertEquals("b.bin", activity.send("awsFileUpload", second).value)
        assertArrayEquals(file.readBytes(), File(folder, "other/b.bin").readBytes())
    }

    @Test
    fun uploadErrors() {
        val activity = launch()
        val file = localFile(10)
        val upload = mapOf("localPath" to file.path, "path" to "a.bin")
        // Before createAwsFileInstance no uploader exists and the expected code is -2. After it, a
        // missing local file or an auth server on port 1 are each expected to give -1.
        assertEquals("-2", activity.send("awsFileUpload", upload).code)
        activity.send("createAwsFileInstance", mapOf("auth_server_url" to authUrl, "bucket" to "media"))
        assertEquals("-1", activity.send("awsFileUpload", mapOf("localPath" to "/no/such/file", "path" to "a.bin")).code)
        activity.send("createAwsFileInstance", mapOf("auth_server_url" to "http://127.0.0.1:1/auth", "bucket" to "media"))
        assertEquals("-1", activity.send("awsFileUpload", upload).code)
        assertEquals(0, folder.walk().count { it.isFile })
    }

    @Test
    fun cacheSizeAndClear() {
        val activity = launch()
        val cache = RuntimeEnvironment.getApplication().cacheDir
        File(cache, "a").writeBytes(ByteArray(100))
        File(cache, "sub").mkdirs()
        File(cache, "sub/b").writeBytes(ByteArray(250))
        // 100 bytes at the top plus 250 in a subdirectory give 350, which shows the size walk is
        // recursive.
        assertEquals(350L, activity.send("queryHaloAppCache").value)
        assertEquals(true, activity.send("clearHaloAppCache").value)
        assertEquals(0L, activity.send("queryHaloAppCache").value)
        // Only the contents go; the cache directory itself must remain.
        assertEquals(true, cache.isDirectory)
    }

    @Test
    fun installReferrerReadOnceThenKept() {
        val activity = launch()
        try {
            // With no install.referrer property, setup fails and the reply is -1. Once a value is
            // read it is cached, so clearing the property does not change the third reply.
            assertEquals("-1", activity.send("installreferrerParams").code)
            System.setProperty("install.referrer", "utm_source=test&utm_medium=cpc")
            assertEquals("utm_source=test&utm_medium=cpc", activity.send("installreferrerParams").value)
            System.clearProperty("install.referrer")
            assertEquals("utm_source=test&utm_medium=cpc", activity.send("installreferrerParams").value)
        } finally {
            System.clearProperty("install.referrer")
        }
    }
}
