/*
 * Computes a SHA1 digest of each signing certificate that the package manager reports for the
 * running app and joins their Base64 forms with colons. It returns an empty string when the
 * package lookup or the digest algorithm fails.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureHasher {

    @JvmStatic
    fun getSignatureSha1(ctx: Context): String {
        return try {
            val pkgInfo = ctx.packageManager.getPackageInfo(
                ctx.packageName, PackageManager.GET_SIGNATURES
            )
            val sb = StringBuilder()
            val md = MessageDigest.getInstance("SHA1")

            for (sig in pkgInfo.signatures) {
                md.update(sig.toByteArray())
                // digest() resets md, so each signature is hashed on its own and not folded into
                // the ones before it.
                sb.append(Base64.encodeToString(md.digest(), Base64.DEFAULT))
                sb.append(":")
            }

            if (sb.isNotEmpty()) {
                sb.setLength(sb.length - 1) // 去掉最后一个冒号
            }
            sb.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }
}
