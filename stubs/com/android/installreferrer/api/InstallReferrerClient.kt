// Stand-in for the Play Install Referrer client (served only as an AAR that talks to the store app's
// service, which isn't here). It answers as the store would for this install: the referrer is the system
// property install.referrer; with none set, setup finishes with SERVICE_UNAVAILABLE, as without the store.
package com.android.installreferrer.api

import android.content.Context
import android.os.Handler

interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(responseCode: Int)
    fun onInstallReferrerServiceDisconnected()
}

class ReferrerDetails(val installReferrer: String)

class InstallReferrerClient private constructor(private val context: Context) {
    private var referrer: String? = null

    val installReferrer: ReferrerDetails
        get() = ReferrerDetails(referrer ?: throw IllegalStateException("not connected"))

    fun startConnection(listener: InstallReferrerStateListener) {
        referrer = System.getProperty("install.referrer")
        val code = if (referrer == null) InstallReferrerResponse.SERVICE_UNAVAILABLE else InstallReferrerResponse.OK
        Handler(context.mainLooper).post { listener.onInstallReferrerSetupFinished(code) }
    }

    fun endConnection() {
        referrer = null
    }

    object InstallReferrerResponse {
        const val OK = 0
        const val SERVICE_UNAVAILABLE = 1
    }

    class Builder(private val context: Context) {
        fun build() = InstallReferrerClient(context)
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}
