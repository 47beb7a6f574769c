// Stand-in for the Facebook SDK (an ad and analytics service; the one served has no members named as the
// app calls them): it keeps the app id and client token and initialises only with both.
package com.facebook

object FacebookSdk {
    private var applicationId: String? = null
    private var clientToken: String? = null
    private var autoInit = false
    private var autoLogAppEvents = false
    private var initialized = false

    @JvmStatic
    fun X(appId: String) {
        applicationId = appId
    }

    @JvmStatic
    fun Z(token: String) {
        clientToken = token
    }

    @JvmStatic
    fun Y(enabled: Boolean) {
        autoInit = enabled
    }

    @JvmStatic
    fun W(enabled: Boolean) {
        autoLogAppEvents = enabled
    }

    @JvmStatic
    fun j() {
        check(!applicationId.isNullOrEmpty()) { "A Facebook app id must be set" }
        check(!clientToken.isNullOrEmpty()) { "A Facebook client token must be set" }
        initialized = true
    }
}
