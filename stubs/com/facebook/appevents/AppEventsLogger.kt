// Stand-in for the Facebook SDK's app events (an analytics service): events are kept in a record that a
// test can read, and sent nowhere.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency

object AppEventsConstants {
    const val EVENT_PARAM_NUM_ITEMS = "fb_num_items"
}

class AppEventsLogger private constructor() {
    fun logEvent(eventName: String) {
        logged.add(eventName)
    }

    fun logPurchase(purchaseAmount: BigDecimal, currency: Currency, parameters: Bundle) {
        logged.add("purchase $purchaseAmount ${currency.currencyCode} ${parameters.getString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS)}")
    }

    companion object {
        val logged = ArrayList<String>()

        @JvmStatic
        fun newLogger(context: Context) = AppEventsLogger()
    }
}
