// Stand-in for the Facebook SDK (an ad and analytics service that reports to Facebook's servers): it keeps the
// app id and client token and initialises only with both. Nothing here starts or logs by itself, so the two auto
// flags change nothing.
package com.facebook

object FacebookSdk {
    private var applicationId: String? = null
    private var clientToken: String? = null

    @JvmStatic
    fun setApplicationId(applicationId: String) {
        this.applicationId = applicationId
    }

    @JvmStatic
    fun setClientToken(clientToken: String) {
        this.clientToken = clientToken
    }

    @JvmStatic
    fun setAutoInitEnabled(flag: Boolean) {}

    @JvmStatic
    fun setAutoLogAppEventsEnabled(flag: Boolean) {}

    @JvmStatic
    fun fullyInitialize() {
        check(!applicationId.isNullOrEmpty()) { "A Facebook app id must be set" }
        check(!clientToken.isNullOrEmpty()) { "A Facebook client token must be set" }
    }
}
