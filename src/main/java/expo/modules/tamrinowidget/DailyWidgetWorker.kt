/*
 * Drives the daily widget sync as a chain of one-time WorkManager jobs. schedule computes the next
 * 03:00-plus-jitter instant in Tehran time, tags the request with that date and enqueues it under
 * a per-day unique name. Each run re-arms the next one before deciding whether to start the
 * headless JS sync task. The jitter is stored once in shared preferences, so an install keeps the
 * same offset every day, and both paths stop when no widget instance exists.
 */
package expo.modules.tamrinowidget

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.facebook.react.bridge.Arguments
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.reactnativeandroidwidget.RNWidgetUtil
import com.reactnativeandroidwidget.oss.HeadlessJsTaskWorker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Fires the daily widget sync. Scheduled for 03:00 Asia/Tehran plus a fixed
 * per-install jitter, then reschedules itself for the next day.
 */
class DailyWidgetWorker(context: Context, parameters: WorkerParameters) :
  HeadlessJsTaskWorker(context, parameters) {

  override fun getTaskConfig(data: Data): HeadlessJsTaskConfig? {
    if (!hasWidgets(applicationContext)) return null

    // Capture the current Tehran time before rescheduling the next run.
    val tehranToday = Calendar.getInstance(tehran)

    // A request without a "day" input ends the chain here, because schedule is not called for it.
    val targetDay = data.getString("day") ?: return null
    // Re-arm the next run first so a run-time failure can't break the chain.
    schedule(applicationContext, targetDay)

    // Only act if this run targeted the same Tehran date as "now" and it is
    // between 03:00 and 05:00; a late run carrying an older day is skipped.
    if (date(tehranToday) != targetDay) return null
    val hour = tehranToday.get(Calendar.HOUR_OF_DAY)
    // The jitter is below 7200 seconds, so a slot always falls between 03:00 and 04:59:59; this
    // window also admits runs that WorkManager delayed within that range.
    if (hour !in 3 until 5) return null

    // Timeout keeps a stuck task from hanging the worker.
    return HeadlessJsTaskConfig(
      "TamrinoWidgetDailySync",
      Arguments.createMap(),
      60000L,
      true,
    )
  }

  companion object {
    private const val widgetName = "TamrinoWidget"
    private val tehran: TimeZone = TimeZone.getTimeZone("Asia/Tehran")

    fun hasWidgets(context: Context): Boolean =
      RNWidgetUtil.getWidgetIds(context, widgetName).isNotEmpty()

    /** Idempotent: arms one unique run just past the next 03:00 Tehran. */
    @Synchronized
    fun schedule(context: Context, after: String? = null) {
      if (!hasWidgets(context)) return

      val preferences = context.getSharedPreferences("tamrino-widget-schedule", Context.MODE_PRIVATE)
      // The value -1 marks that no jitter has been chosen yet; any stored value lies in 0..7199.
      var jitter = preferences.getInt("jitter-seconds", -1)
      if (jitter < 0) {
        jitter = Random.nextInt(7200)
        // commit writes synchronously, so the chosen jitter is persisted before the target time is
        // computed.
        preferences.edit().putInt("jitter-seconds", jitter).commit()
      }

      val now = System.currentTimeMillis()
      // The fields are set in Tehran time, so 03:00 means Tehran wall-clock time whatever the
      // device zone is.
      val target = Calendar.getInstance(tehran).apply {
        timeInMillis = now
        set(Calendar.HOUR_OF_DAY, 3)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.SECOND, jitter)
      }

      // Move to the next day if today's slot has passed or is the day just handled.
      if (target.timeInMillis > now) {
        // For example, a jitter of 1800 gives 03:30. When called at 01:00, the target stays today
        // unless today is the day passed in as after. When called at 04:00, it moves to tomorrow's
        // 03:30.
        if (date(target) == after) target.add(Calendar.DAY_OF_MONTH, 1)
      } else {
        target.add(Calendar.DAY_OF_MONTH, 1)
      }
      val day = date(target)

      val request = OneTimeWorkRequest.Builder(DailyWidgetWorker::class.java)
        .setInitialDelay(target.timeInMillis - now, TimeUnit.MILLISECONDS)
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .setInputData(Data.Builder().putString("day", day).build())
        .build()

      // KEEP with a per-day name makes repeated calls for the same day a no-op, so JS and each run
      // can both call schedule without creating duplicate jobs.
      WorkManager.getInstance(context)
        .enqueueUniqueWork("tamrino-widget-" + day, ExistingWorkPolicy.KEEP, request)
    }

    /**
     * A new formatter is created on every call, so no SimpleDateFormat, which is not thread-safe,
     * is shared between threads. Locale.US gives ASCII digits, so these strings compare equal to
     * the stored "day" values.
     */
    private fun date(calendar: Calendar): String =
      SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .apply { timeZone = tehran }
        .format(calendar.time)
  }
}
