/*
 * Registers a JS-facing module whose async functions check for widget instances, arm both the
 * periodic redraw and the daily sync workers, and send the app to the background. The background
 * function runs on the main thread. The other functions use the application context taken from the
 * React context, which must be present or requireNotNull throws.
 */
package expo.modules.tamrinowidget

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Exposes the widget scheduling helpers to JavaScript.
 */
class TamrinoWidgetModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("TamrinoWidgetScheduler")

    AsyncFunction("hasWidgets") {
      DailyWidgetWorker.hasWidgets(context())
    }

    AsyncFunction("schedule") {
      val context = context()
      WidgetRedrawWorker.schedule(context)
      DailyWidgetWorker.schedule(context)
    }

    // Sends the app to the launcher; falls back to moving the task back if no home activity exists.
    AsyncFunction("moveToBackground") {
      val activity = appContext.currentActivity ?: return@AsyncFunction false
      val homeIntent = Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_HOME)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      try {
        activity.startActivity(homeIntent)
        true
      } catch (_: ActivityNotFoundException) {
        // Returns the result of moveTaskToBack, so JS learns whether the task actually moved.
        activity.moveTaskToBack(true)
      }
    }.runOnQueue(Queues.MAIN)
  }

  private fun context(): Context =
    requireNotNull(appContext.reactContext).applicationContext
}
