/*
 * Bridges a Flutter method channel to Android services: one handler matches each incoming method
 * name to an upload, device-info, location, Facebook event, cache, install-referrer or
 * intent-launching action. Each action answers through the supplied Result. The application
 * context captured when the engine attaches backs most actions. The activity reference kept by the
 * ActivityAware callbacks is read only to get launch-intent extras. "createAwsFileInstance" must
 * run before "awsFileUpload", because the uploader it builds is kept in a field and reused, and
 * Facebook events return false until "appFacebookInit" has succeeded.
 */
package halo.flutter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.webkit.WebSettings
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.Currency
import java.util.HashMap
import java.util.Locale
import org.json.JSONException

class HaloFlutterPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private var context: Context? = null

    /**
     * Set by "createAwsFileInstance" and reused by every later "awsFileUpload"; each create call
     * replaces the previous instance.
     */
    private var uploader: AwsFileUploader? = null

    /**
     * Becomes true once initFacebook has run; it stops repeated SDK setup and gates
     * "appEventByFacebook".
     */
    private var facebookInited = false

    /**
     * Makes "getFcmExtraParams" a one-shot read: after the first successful reply, later calls get
     * an empty string even if the intent still carries the extra.
     */
    private var fcmParamsSent = false
    /**
     * Non-null only between onAttachedToActivity and the detach callbacks.
     */
    private var activity: Activity? = null
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The Dart side must open a channel with exactly this name.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "@@_halo_flutter_plugin_##")
        channel.setMethodCallHandler(this)
        // This is the application context, not an activity, so every intent started from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        context = flutterPluginBinding.applicationContext
    }

    /**
     * Each branch must answer the Result exactly once; a return inside a branch leaves the whole
     * method after its reply. NameNotFoundException from getPackageInfo gets its own error code,
     * and any other exception escaping a branch is reported as "-1".
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        val method = call.method ?: return
        try {
            when (method) {
                "createAwsFileInstance" -> {
                    val authServerUrl: String? = call.argument("auth_server_url")
                    val bucket: String? = call.argument("bucket")
                    // A null URL is passed through unchanged, and setBucket is skipped for a null
                    // or empty bucket.
                    uploader = AwsFileUploader(authServerUrl)
                    if (!bucket.isNullOrEmpty()) {
                        uploader!!.setBucket(bucket)
                    }
                    result.success(true)
                }
                "awsFileUpload" -> {
                    // The reply is deferred: UploadCallback answers later, while the inner catch
                    // only covers exceptions thrown while the upload is being started.
                    val up = uploader ?: run {
                        result.error("-2", "必须先调用intSwcFile", null)
                        return
                    }
                    val localPath: String? = call.argument("localPath")
                    val path: String? = call.argument("path")
                    // The bucket under key "b" is applied to the shared uploader instance, not to
                    // a copy for this call.
                    val bucket: String? = call.argument("b")
                    if (!bucket.isNullOrEmpty()) {
                        up.setBucket(bucket)
                    }
                    try {
                        up.upload(localPath, path, context!!, UploadCallback(result, path))
                    } catch (e: Exception) {
                        Log.e("aws upload", "上传报错")
                        e.printStackTrace()
                        result.error("-1", e.message, null)
                    }
                }
                "getHaloAppInfo" -> {
                    val appContext = context!!
                    val pm = appContext.packageManager
                    val info = pm.getPackageInfo(appContext.packageName, 0)
                    // Every value is a string: "bv" is the version code as text, so 1020304
                    // becomes "1020304". "dn", "deviceMode" and "ua" arrive already URL-encoded so
                    // they can go straight into a query string.
                    val args = HashMap<String, String?>()
                    args["v"] = info.versionName
                    args["bv"] = getVersionCode(info).toString()
                    args["dn"] = getDeviceName()
                    args["deviceMode"] = getDeviceModelInfo()
                    args["os"] = Build.VERSION.RELEASE ?: ""
                    // getUserAgent yields an empty string on failure, which encodes to an empty
                    // string.
                    args["ua"] = URLEncoder.encode(getUserAgent(), "utf-8")
                    result.success(args)
                }
                "hideHaloAppToHome" -> {
                    // Starts the home launcher, which sends this app to the background without
                    // finishing it.
                    val home = Intent()
                    home.action = Intent.ACTION_MAIN
                    home.addCategory(Intent.CATEGORY_HOME)
                    home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context!!.startActivity(home)
                    result.success(true)
                }
                "getHaloAppUserCountry" -> {
                    result.success(getCountryCode(context!!))
                }
                "queryHaloAppCache" -> {
                    result.success(HaloCache.queryCache(context!!))
                }
                "clearHaloAppCache" -> {
                    HaloCache.clearCache(context!!)
                    result.success(true)
                }
                "appFacebookInit" -> {
                    val appId: String? = call.argument("facebook_app_id")
                    val clientToken: String? = call.argument("facebook_client_token")
                    if (appId.isNullOrEmpty()) {
                        result.error("-1", "error facebook_app_id", null)
                        return
                    }
                    if (clientToken.isNullOrEmpty()) {
                        result.error("-1", "error facebook_client_token", null)
                        return
                    }
                    try {
                        initFacebook(appId, clientToken)
                        result.success(true)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        result.error("-1", e.message, null)
                    }
                }
                "appEventByFacebook" -> {
                    // Replies false rather than an error, so Dart can send events without first
                    // checking whether init happened.
                    if (!facebookInited) {
                        result.success(false)
                        return
                    }
                    val name: String? = call.argument("name")
                    // When money is a positive value, a purchase is logged instead of the named
                    // event.
                    val money: Double? = call.argument("money")
                    if (name != null) {
                        logFacebookEvent(name, money)
                        result.success(true)
                    } else {
                        result.error("-1", "error name", null)
                    }
                }
                "queryMyLocation" -> {
                    // Neither location branch requests a fresh fix; both reply with a cached
                    // location, or with null when no provider has one.
                    val location = getBestLocation()
                    if (location != null) {
                        val m = HashMap<String,Double>()
                        m["longitude"] = location.longitude
                        m["latitude"] = location.latitude
                        result.success(m)
                        return
                    }
                    result.success(null)
                }
                "getLastKnownLocation" -> {
                    val location = getLastKnownLocation()
                    if (location != null) {
                        val m = HashMap<String,Double?>()
                        m["longitude"] = location.longitude
                        m["latitude"] = location.latitude
                        result.success(m)
                        return
                    }
                    result.success(null)
                }
                "getFcmExtraParams" -> {
                    if (fcmParamsSent) {
                        result.success("")
                        return
                    }
                    try {
                        val act = activity
                        if (act == null) {
                            result.error("-1", "null activity instance", null)
                            return
                        }
                        // The flag is set only after a successful reply, so an error or a missing
                        // activity leaves a later retry possible.
                        result.success(getIntentMessage(act.intent))
                        fcmParamsSent = true
                    } catch (e: Throwable) {
                        result.error("-1", e.message, null)
                    }
                }
                "installreferrerParams" -> {
                    // The helper is handed the Result and sends the reply itself.
                    InstallReferrerHelper.getInstance().sendParams(result, context!!)
                }
                "openGoogleHaloInfo" -> {
                    // Failures to open the store are only printed, and the call still replies
                    // true.
                    try {
                        openPlayStore(context!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    result.success(true)
                }
                "url_launcher_external" -> {
                    val url = call.argument<String>("url")
                    if (url.isNullOrEmpty()) {
                        result.error("-2", "打开的网页地址不能为空", null)
                        return
                    }
                    // Any URI scheme is accepted; if no app handles it, the exception reaches the
                    // outer catch and the reply is "-1".
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context!!.startActivity(intent)
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            result.error("Name not fount", e.message, null)
        } catch (e: Exception) {
            e.printStackTrace()
            result.error("-1", e.message, null)
        }
    }

    private fun getUserAgent(): String {
        return try {
            WebSettings.getDefaultUserAgent(context!!)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun getDeviceName(): String {
        // The "device_name" global setting can be absent, which yields an empty string.
        val deviceName = Settings.Global.getString(context!!.contentResolver, "device_name")
        //如果不为空，进行UTF-8编码
        return if (!deviceName.isNullOrEmpty()) {
            URLEncoder.encode(deviceName, "utf-8")
        } else {
            ""
        }
    }

    // URL-encodes the value (without line breaks) only when it contains non-printable characters
    private fun encodeUserAgent(ua: String): String {
        if (TextUtils.isEmpty(ua)) {
            return ""
        }
        // Line breaks are removed first. The loop returns at the first character outside printable
        // ASCII 32..126 and encodes the whole string. "Pixel 7" is therefore returned as is, while
        // a model containing "é" (code 233) is fully URL-encoded. The "" return is reached only
        // when UTF-8 encoding throws.
        val n = ua.replace("\n", "")
        var i = 0
        val len = n.length
        while (i < len) {
            val target = n[i]
            if (target.code in 32..126) {
                i++
                continue
            }
            try {
                return URLEncoder.encode(n, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            return ""
        }
        return n
    }

    private fun getDeviceModelInfo(): String {
        if (Build.MODEL.isNotEmpty() && Build.MANUFACTURER.isNotEmpty()) {
            // The manufacturer is always encoded, but the model only when needed: "Google" and
            // "Pixel 7" give "Google_Pixel 7", keeping the space.
            return URLEncoder.encode(Build.MANUFACTURER, "utf-8") + "_" + encodeUserAgent(Build.MODEL)
        }
        return ""
    }

    /**
     * On API 28 and later, longVersionCode also carries versionCodeMajor in its high bits; older
     * releases only have the int field.
     */
    private fun getVersionCode(info: PackageInfo): Long {
        return if (Build.VERSION.SDK_INT >= 28) {
            info.longVersionCode
        } else info.versionCode.toLong()
    }

    /**
     * Prefers the network country ISO uppercased ("us" becomes "US"), then the primary locale's
     * country. It also uses the locale when the telephony service is unavailable, and returns an
     * empty string if anything throws.
     */
    private fun getCountryCode(context: Context): String? {
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                ?: return getLocale(context).country
            val countryCode = tm.networkCountryIso
            if (!countryCode.isNullOrEmpty()) {
                return countryCode.uppercase(Locale.ROOT)
            }
            getLocale(context).country
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns an empty string when the intent, its extras or the "message" string is absent.
     */
    private fun getIntentMessage(intent: Intent?): String {
        if (intent != null) {
            val bundle = intent.extras ?: return ""
            return try {
                bundle.getString("message") ?: ""
            } catch (e: JSONException) {
                e.printStackTrace()
                ""
            }
        }
        return ""
    }

    /**
     * On Android N and later the first entry of the locale list is the primary locale; earlier
     * releases expose only the single locale field.
     */
    private fun getLocale(context: Context): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
    }

    /**
     * Permission is not checked here; a refused location permission surfaces as an exception,
     * which is caught and turned into null.
     */
    @SuppressLint("MissingPermission")
    private fun getLastKnownLocation(): Location? {
        context ?: return null
        return try {
            val locationManager = context!!
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // The criteria-chosen provider is tried first. Only when it has no fix does the method
            // fall back to the network provider, then GPS, among enabled providers.
            getBestLastKnownLocation(locationManager)?.run {
                return this
            }
            val providers = locationManager.getProviders(true)
                val provider = if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    LocationManager.NETWORK_PROVIDER
                } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    LocationManager.GPS_PROVIDER
                } else {
                    null
                }
                if (provider != null) {
                    return locationManager.getLastKnownLocation(provider)
                }
            null
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e("getLastKnownLocation", "" + e.message)
            null
        }
    }

    @SuppressLint("MissingPermission")
    private fun getBestLocation(): Location? {
        context ?: return null
        return try {
            val lm = context!!
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Get the last known location from all providers
            val locationList = lm.getProviders(true)
            var bestLocation: Location? = null
            for (provider in locationList) {
                val l = lm.getLastKnownLocation(provider) ?: continue
                // A smaller accuracy value is a tighter radius in metres, so a 20 m fix replaces a
                // 500 m one.
                if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                    bestLocation = l
                }
            }
            // When no enabled provider holds a cached fix, the criteria-chosen provider is
            // consulted as a last resort.
            if (bestLocation == null) {
                getBestLastKnownLocation(lm)
            } else bestLocation
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e("Location", "" + e.message)
            null
        }
    }

    @SuppressLint("MissingPermission")
    private fun getBestLastKnownLocation(locationManager: LocationManager): Location? {
        // These criteria favour a coarse, low-power provider, so the best-provider lookup may
        // return network over GPS.
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_COARSE //低精度
        criteria.isAltitudeRequired = false //不要求海拔
        criteria.isBearingRequired = false //不要求方位
        criteria.isCostAllowed = true //允许有花费
        criteria.powerRequirement = Criteria.POWER_LOW //低功耗


        //从可用的位置提供器中，基于设置的匹配标准返回最好的 Provider
        //getBestProvider 只有允许访问调用活动的位置供应商将被返回
        val providerName = locationManager.getBestProvider(criteria, true)
        // With enabledOnly set to true, a null or empty name means no enabled provider matched.
        if (!providerName.isNullOrEmpty()) {
            return locationManager.getLastKnownLocation(providerName)
        } //默认为null
        return null
    }

    /**
     * The non-null assertions hold because onMethodCall rejects null or empty ids first. Once
     * initialised, later calls with different ids are ignored.
     */
    private fun initFacebook(appId: String?, clientToken: String?) {
        if (!facebookInited) {
            FacebookSdk.setApplicationId(appId!!)
            FacebookSdk.setClientToken(clientToken!!)
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.fullyInitialize()
            facebookInited = true
            Log.d("[FB]", "FB初始化成功喽")
        }
    }

    /**
     * Every error here is logged and swallowed, so the channel reply stays true.
     */
    private fun logFacebookEvent(name: String, money: Double?) {
        try {
            if (name.isEmpty()) {
                return
            }
            val bundle = Bundle()
            val logger = AppEventsLogger.newLogger(context!!)
            // With money 9.99, the bundle gets "9.99" as the item count and 9.99 USD is logged as
            // a purchase; the event name is used only when no positive amount is given.
            if (money != null && money > 0) {
                bundle.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, money.toString())
                logger.logPurchase(BigDecimal(money), Currency.getInstance("USD"), bundle)
            } else {
                logger.logEvent(name)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e("appEventByFacebook", "" + e.message)
        }
    }


    /**
     * Opens the store listing for this app's own package name.
     */
    private fun openPlayStore(context: Context) {
        openMarketPage(context, context.packageName)
    }

    /**
     * Tries the Play Store app first. If that start throws, for example when no store app is
     * installed, it opens the web listing instead. An exception from that second start propagates
     * to the caller.
     */
    private fun openMarketPage(context: Context, playPackage: String?) {
        if (playPackage == null) {
            return
        }
        try {
            //加载Google play
            val uri = Uri.parse("market://details?id=$playPackage")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.android.vending")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            //打开页面跳转Google play
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=$playPackage")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * A full detach clears the activity the same way a configuration-change detach does.
     */
    override fun onDetachedFromActivity() {
        onDetachedFromActivityForConfigChanges()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    /**
     * Reattaching just stores the new activity, as a first attach does.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    /**
     * Holds the channel Result until the upload ends, replying with the remote path on success or
     * "-1" with the failure message; progress updates are ignored.
     */
    class UploadCallback(private val result: Result, private val path: String?) : AwsUploadListener {
        override fun onProgress(bytesCurrent: Long, bytesTotal: Long) {}
        override fun onFailure(message: String?) {
            result.error("-1", message, null)
        }

        override fun onSuccess() {
            result.success(path)
        }
    }

    /**
     * Only the handler is removed; the context and the uploader stay referenced.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
