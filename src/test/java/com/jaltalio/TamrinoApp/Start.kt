/* Starts the app under Robolectric and plays the JS side once, as the README says. */
package com.jaltalio.TamrinoApp

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkQuery
import androidx.work.WorkManager
import com.facebook.react.ReactApplication
import expo.modules.expoModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Prints rather than asserts: it runs start-up and the JS calls once so their output can be read.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Replays the start-up log lines in the order they were emitted.
    ShadowLog.getLogs().filter { it.tag in listOf("ReactNative", "Expo") }.forEach { println("${it.tag}: ${it.msg}") }
    println("screen: " + (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text)

    // Installs a provider for the package's TamrinoWidget class and binds widget id 1 to it, so
    // the AppWidgetManager reports one placed widget.
    val info = AppWidgetProviderInfo().apply { provider = ComponentName(app, "${app.packageName}.TamrinoWidget") }
    shadowOf(AppWidgetManager.getInstance(app)).apply { addInstalledProvider(info); bindAppWidgetId(1, info.provider) }
    // expoModule builds fresh module instances on every call and throws if no module has this
    // name.
    val scheduler = (app as ReactApplication).reactHost.expoModule("TamrinoWidgetScheduler")
    for (function in listOf("hasWidgets", "schedule", "moveToBackground")) {
      println("JS: TamrinoWidgetScheduler.$function() -> ${scheduler.call(function)}")
    }
    // Integer division by 60000 prints whole minutes, so 5,400,000 ms prints as 90; one-time work
    // has no periodicityInfo, so its interval prints as null.
    for (work in WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
      println("WorkManager: ${work.tags} in ${work.initialDelayMillis / 60000} min, " +
        "every ${work.periodicityInfo?.repeatIntervalMillis?.div(60000)} min, network ${work.constraints.requiredNetworkType}")
    }
  }
}
