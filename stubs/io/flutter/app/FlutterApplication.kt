// Stand-in for Flutter's Android embedding (a host program not served here): the app's Application base.
package io.flutter.app

import android.app.Application

open class FlutterApplication : Application()
