/*
 * Tests HaloFlutterPlugin's channel jobs on a launched MainActivity: app and device info, going
 * home, user country, location, the launch message, store and external links, Facebook init and
 * events, and signature hashes. Each test first sets Robolectric shadow state, such as package
 * info, telephony, location providers or global settings. It then sends the call and checks the
 * reply's value or error code.
 */
package halo.flutter

import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.webkit.WebSettings
import app.signature.SignatureHasher
import com.facebook.appevents.AppEventsLogger
import com.selvivik.halo.launch
import com.selvivik.halo.send
import java.net.URLEncoder
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** HaloFlutterPlugin's own jobs, sent over its channel as the Dart side does. */
@RunWith(RobolectricTestRunner::class)
class PluginTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the mutable PackageInfo that the shadow package manager holds
     * for this package.
     */
    private val packageInfo get() = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)

    private fun startedIntent(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun appInfo() {
        packageInfo.versionName = "2.3.1"
        packageInfo.longVersionCode = 45
        Settings.Global.putString(app.contentResolver, "device_name", "My Phone")
        ShadowBuild.setManufacturer("Acme")
        // The expected deviceMode drops the newline and joins manufacturer and model with an
        // underscore, giving Acme_AB C. The device name is expected URL-encoded, so its space
        // becomes +.
        ShadowBuild.setModel("A\nB C")
        val info = launch().send("getHaloAppInfo").value as Map<*, *>
        val ua = URLEncoder.encode(WebSettings.getDefaultUserAgent(app), "utf-8")
        assertEquals(mapOf("v" to "2.3.1", "bv" to "45", "dn" to "My+Phone", "deviceMode" to "Acme_AB C", "os" to android.os.Build.VERSION.RELEASE, "ua" to ua), info)
    }

    @Test
    fun hideToHome() {
        assertEquals(true, launch().send("hideHaloAppToHome").value)
        val home = startedIntent()
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun userCountry() {
        val activity = launch()
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // The network country ISO is used when set and is upper-cased. With it empty, the country
        // is expected to come from the locale qualifier fr-rFR.
        telephony.setNetworkCountryIso("br")
        assertEquals("BR", activity.send("getHaloAppUserCountry").value)
        telephony.setNetworkCountryIso("")
        RuntimeEnvironment.setQualifiers("fr-rFR")
        assertEquals("FR", activity.send("getHaloAppUserCountry").value)
    }

    @Test
    fun location() {
        val activity = launch()
        // With no fixes set, both calls are expected to reply null.
        assertNull(activity.send("queryMyLocation").value)
        assertNull(activity.send("getLastKnownLocation").value)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        fun fix(provider: String, accuracy: Float, latitude: Double) = Location(provider).apply {
            this.accuracy = accuracy
            this.latitude = latitude
            longitude = latitude + 1
        }
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The expected reply is the network fix, latitude 20.0 and longitude 21.0 (fix adds 1),
        // not the GPS fix at 10.0. The network provider is the enabled one and also has the
        // smaller accuracy value, 5 against 50.
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 50f, 10.0))
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 5f, 20.0))
        assertEquals(mapOf("longitude" to 21.0, "latitude" to 20.0), activity.send("queryMyLocation").value)
        assertEquals(mapOf("longitude" to 21.0, "latitude" to 20.0), activity.send("getLastKnownLocation").value)
    }

    @Test
    fun launchMessageOnce() {
        // The launch message comes from the intent extra message and is handed out once; the
        // second call gets an empty string.
        val activity = launch(Intent(app, com.selvivik.halo.MainActivity::class.java).putExtra("message", "{\"room\":3}"))
        assertEquals("{\"room\":3}", activity.send("getFcmExtraParams").value)
        assertEquals("", activity.send("getFcmExtraParams").value)
    }

    @Test
    fun storePageAndExternalUrl() {
        val activity = launch()
        assertEquals(true, activity.send("openGoogleHaloInfo").value)
        assertEquals(Uri.parse("market://details?id=com.selvivik.halo"), startedIntent().data)
        assertEquals(true, activity.send("url_launcher_external", mapOf("url" to "https://example.org/a")).value)
        val view = startedIntent()
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://example.org/a"), view.action to view.data)
        // An empty url is expected to fail with code -2.
        assertEquals("-2", activity.send("url_launcher_external", mapOf("url" to "")).code)
    }

    @Test
    fun facebookInitAndEvents() {
        val activity = launch()
        // Events sent before init are expected to return false, and init without facebook_app_id
        // to give -1.
        assertEquals(false, activity.send("appEventByFacebook", mapOf("name" to "login")).value)
        assertEquals("-1", activity.send("appFacebookInit", mapOf("facebook_client_token" to "t")).code)
        assertEquals(true, activity.send("appFacebookInit", mapOf("facebook_app_id" to "1", "facebook_client_token" to "t")).value)
        assertEquals(true, activity.send("appEventByFacebook", mapOf("name" to "login")).value)
        assertEquals(true, activity.send("appEventByFacebook", mapOf("name" to "pay", "money" to 12.5)).value)
        // A logPurchase entry records the amount, the currency code and the item-count parameter,
        // so pay with money 12.5 is expected as 12.5 USD with 12.5 as that parameter.
        assertEquals(listOf("login", "purchase 12.5 USD 12.5"), AppEventsLogger.logged.takeLast(2))
    }

    @Test
    fun signatureSha1() {
        val signatures = arrayOf(Signature(byteArrayOf(1, 2, 3)), Signature(byteArrayOf(4, 5)))
        packageInfo.signatures = signatures
        // The expected value is the SHA-1 of each signature's bytes, Base64-encoded with DEFAULT
        // flags (each ends in a newline) and joined by colons.
        val expected = signatures.joinToString(":") {
            Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(it.toByteArray()), Base64.DEFAULT)
        }
        assertEquals(expected, SignatureHasher.getSignatureSha1(app))
    }
}
