/*
 * Stand-ins for React Native's host classes (React Native can't run on a JVM). No JS engine runs
 * here: loading React Native leaves a log line, and the root view is a plain placeholder that
 * names the component it hosts.
 */
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.TextView

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactPackage

class ReactHost(val context: Context, val packages: List<ReactPackage>) {
  var currentActivity: Activity? = null
}

object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) {
    Log.i("ReactNative", "loaded for ${context.packageName}")
  }
}

open class ReactActivityDelegate(val activity: Activity, val mainComponentName: String) {
  open fun onCreate() {
    activity.setContentView(TextView(activity).apply { text = "React root view: $mainComponentName" })
  }
}
