/*
 * Keeps a single periodic WorkManager job that runs the headless JS redraw task every 30 minutes
 * while widgets exist. Both schedule and each run cancel that job once no widget instance remains,
 * so the job stops on its own after the last widget is removed.
 */
package expo.modules.tamrinowidget

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.facebook.react.bridge.Arguments
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.reactnativeandroidwidget.oss.HeadlessJsTaskWorker
import java.util.concurrent.TimeUnit

/**
 * Periodic 30-minute widget redraw; cancels itself once no widgets remain.
 */
class WidgetRedrawWorker(context: Context, parameters: WorkerParameters) :
  HeadlessJsTaskWorker(context, parameters) {

  override fun getTaskConfig(data: Data): HeadlessJsTaskConfig? {
    if (!DailyWidgetWorker.hasWidgets(applicationContext)) {
      WorkManager.getInstance(applicationContext).cancelUniqueWork(REDRAW_WORK_NAME)
      return null
    }
    // The timeout is 30000 ms, and the final true allows the task to run while the app is in the
    // foreground.
    return HeadlessJsTaskConfig(
      "TamrinoWidgetRedraw", Arguments.createMap(), 30000L, true)
  }

  companion object {
    private const val REDRAW_WORK_NAME = "tamrino-widget-redraw"
    private const val REDRAW_INTERVAL_MINUTES = 30L

    fun schedule(context: Context) {
      val workManager = WorkManager.getInstance(context)
      if (!DailyWidgetWorker.hasWidgets(context)) {
        workManager.cancelUniqueWork(REDRAW_WORK_NAME)
        return
      }
      // The initial delay of one full interval means no redraw runs immediately after scheduling.
      val request = PeriodicWorkRequest.Builder(WidgetRedrawWorker::class.java,
        REDRAW_INTERVAL_MINUTES, TimeUnit.MINUTES)
        .setInitialDelay(REDRAW_INTERVAL_MINUTES, TimeUnit.MINUTES)
        .build()
      // KEEP leaves an existing job and its timing untouched, so repeated schedule calls do not
      // reset the 30-minute cadence.
      workManager.enqueueUniquePeriodicWork(
        REDRAW_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
    }
  }
}
