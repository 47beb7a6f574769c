// Stand-in for the Facebook SDK (an ad and analytics service; the one served has no members named as the
// app calls them): it keeps the app id and client token and initialises only with both. Nothing here starts
// or logs by itself, so the two auto flags change nothing.
package com.facebook

object FacebookSdk {
    private var applicationId: String? = null
    private var clientToken: String? = null

    @JvmStatic
    fun X(appId: String) {
        applicationId = appId
    }

    @JvmStatic
    fun Z(token: String) {
        clientToken = token
    }

    @JvmStatic
    fun Y(enabled: Boolean) {}

    @JvmStatic
    fun W(enabled: Boolean) {}

    @JvmStatic
    fun j() {
        check(!applicationId.isNullOrEmpty()) { "A Facebook app id must be set" }
        check(!clientToken.isNullOrEmpty()) { "A Facebook client token must be set" }
    }
}
