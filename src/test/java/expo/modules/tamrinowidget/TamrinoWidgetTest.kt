/*
 * Robolectric tests of the TamrinoWidgetScheduler module and its redraw and daily workers, calling
 * the module by name through the app's React host the way JS would. Widgets are placed through the
 * shadow AppWidgetManager. Scheduled work is read back from WorkManager by unique name or by
 * state. Headless task starts are read from the ReactNative log lines that HeadlessJsTaskContext
 * writes. Every test resets WorkManager first, so the app sets it up again.
 */
package expo.modules.tamrinowidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.Worker
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestWorkerBuilder
import com.facebook.react.ReactApplication
import com.jaltalio.TamrinoApp.MainActivity
import expo.modules.expoModule
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class TamrinoWidgetTest {
  private val app = RuntimeEnvironment.getApplication()
  private val workManager get() = WorkManager.getInstance(app)
  private val scheduler get() = (app as ReactApplication).reactHost.expoModule("TamrinoWidgetScheduler")
  /**
   * The stored daily jitter in seconds, or -1 before schedule has stored one.
   */
  private val jitter get() = app.getSharedPreferences("tamrino-widget-schedule", 0).getInt("jitter-seconds", -1)
  private val tehran = ZoneId.of("Asia/Tehran")
  private val thirtyMinutes = TimeUnit.MINUTES.toMillis(30)

  // Each test starts WorkManager afresh through the app, as a new process does.
  @Before
  fun startWorkManagerAfresh() {
    // Without this reset the static instance would outlive the test and keep the previous test's
    // work and application.
    WorkManagerImpl.setDelegate(null)
    ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
  }

  private fun placeWidget() {
    val info = AppWidgetProviderInfo().apply { provider = ComponentName(app, "${app.packageName}.TamrinoWidget") }
    shadowOf(AppWidgetManager.getInstance(app)).apply { addInstalledProvider(info); bindAppWidgetId(7, info.provider) }
  }

  /**
   * KEEP leaves any existing redraw work in place; result.get() waits until the enqueue has
   * finished.
   */
  private fun armRedraw() = workManager.enqueueUniquePeriodicWork("tamrino-widget-redraw", ExistingPeriodicWorkPolicy.KEEP,
    PeriodicWorkRequest.Builder(WidgetRedrawWorker::class.java, 30, TimeUnit.MINUTES).build()).result.get()

  private fun work(name: String) = workManager.getWorkInfosForUniqueWork(name).get()

  private fun enqueued() = workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get().size

  private fun tasks() = ShadowLog.getLogsForTag("ReactNative").map { it.msg }.filter { it.startsWith("headless") }

  /**
   * Runs doWork synchronously on this thread; the day goes in as an ISO date string, or as null
   * when no day is given.
   */
  private inline fun <reified W : Worker> run(day: LocalDate? = null) = TestWorkerBuilder.from(app, W::class.java,
    SynchronousExecutor()).setInputData(Data.Builder().putString("day", day?.toString()).build()).build().doWork()

  /** The daily run is armed at the next 03:00 + jitter Tehran slot that is not on [after]. */
  private fun assertDailyArmed(after: LocalDate? = null) {
    val now = ZonedDateTime.now(tehran)
    var slot = now.toLocalDate().atTime(3, 0).plusSeconds(jitter.toLong()).atZone(tehran)
    // Example with jitter 600: at 02:00 the slot is today at 03:10; at 04:00, or when today equals
    // after, it becomes tomorrow at 03:10.
    if (!slot.isAfter(now) || slot.toLocalDate() == after) slot = slot.plusDays(1)
    val daily = work("tamrino-widget-${slot.toLocalDate()}").single()
    assertEquals(NetworkType.CONNECTED, daily.constraints.requiredNetworkType)
    // The 5 s tolerance absorbs the time that passes between scheduling and this check.
    assertEquals(Duration.between(now, slot).toMillis().toDouble(), daily.initialDelayMillis.toDouble(), 5000.0)
  }

  @Test
  fun hasWidgetsOnceOneIsPlaced() {
    assertEquals(false, scheduler.call("hasWidgets"))
    placeWidget()
    assertEquals(true, scheduler.call("hasWidgets"))
  }

  @Test
  fun scheduleArmsRedrawAndDailyOnceWithAKeptJitter() {
    placeWidget()
    scheduler.call("schedule")
    val chosen = jitter
    scheduler.call("schedule")
    // The jitter lies within two hours, 0 to 7199 seconds, and the second schedule must reuse the
    // stored value rather than draw a new one.
    assertTrue(chosen in 0 until 7200)
    assertEquals(chosen, jitter)
    val redraw = work("tamrino-widget-redraw").single()
    assertEquals(thirtyMinutes, redraw.periodicityInfo!!.repeatIntervalMillis)
    // The initial delay equals the period, so the first redraw comes one interval after
    // scheduling.
    assertEquals(thirtyMinutes, redraw.initialDelayMillis)
    assertDailyArmed()
    // Exactly the redraw and one daily run are waiting.
    assertEquals(2, enqueued())
  }

  @Test
  fun scheduleWithoutWidgetCancelsRedrawAndArmsNothing() {
    armRedraw()
    scheduler.call("schedule")
    assertEquals(WorkInfo.State.CANCELLED, work("tamrino-widget-redraw").single().state)
    assertEquals(0, enqueued())
  }

  @Test
  fun moveToBackgroundStartsHomeOrMovesTaskBack() {
    assertEquals(false, scheduler.call("moveToBackground"))
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    assertEquals(true, scheduler.call("moveToBackground"))
    assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))

    // With activity checking on, starting the home intent fails under Robolectric, so the module
    // must fall back to moving the task back.
    shadowOf(app).checkActivities(true)
    assertEquals(true, scheduler.call("moveToBackground"))
    assertTrue(shadowOf(activity).isTaskMovedToBack)
  }

  @Test
  fun redrawRunStartsTaskOrCancelsWithoutWidget() {
    armRedraw()
    run<WidgetRedrawWorker>()
    // With no widget placed, the redraw worker cancels its own unique work and starts no task.
    assertEquals(WorkInfo.State.CANCELLED, work("tamrino-widget-redraw").single().state)
    assertEquals(listOf<String>(), tasks())

    placeWidget()
    run<WidgetRedrawWorker>()
    assertEquals(listOf("headless task TamrinoWidgetRedraw started, timeout 30000 ms, foreground true"), tasks())
  }

  @Test
  fun dailyRunRearmsThenStartsSyncOnlyForTodayBetween3And5() {
    val today = LocalDate.now(tehran)
    run<DailyWidgetWorker>(today)
    placeWidget()
    run<DailyWidgetWorker>()
    // Neither run arms anything: the first has no widget, and the second has no day input.
    assertEquals(0, enqueued())

    run<DailyWidgetWorker>(today.minusDays(1))
    // A run for yesterday re-arms the next slot but starts no sync, since its day is not today.
    assertDailyArmed(today.minusDays(1))
    assertEquals(listOf<String>(), tasks())

    run<DailyWidgetWorker>(today)
    // A run for today re-arms past today and starts the sync only if the Tehran hour at run time
    // is 3 or 4.
    assertDailyArmed(today)
    val sync = "headless task TamrinoWidgetDailySync started, timeout 60000 ms, foreground true"
    assertEquals(if (ZonedDateTime.now(tehran).hour in 3..4) listOf(sync) else listOf(), tasks())
  }
}
