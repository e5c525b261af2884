/*
 * Robolectric tests that start MainApplication and MainActivity and check the order of start-up
 * steps, the root view, how configuration changes are passed on and how back behaves at each SDK
 * level. The checks read the Expo and ReactNative log lines that the start-up hooks write.
 * Robolectric creates the application before each test body runs, so the two application lines are
 * already logged when a test begins.
 */
package com.jaltalio.TamrinoApp

import android.content.res.Configuration
import android.os.Build
import android.widget.TextView
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  /**
   * Keeps the messages in the order they were logged, so assertions compare the exact sequence of
   * lifecycle lines.
   */
  private fun logs() = ShadowLog.getLogs().filter { it.tag == "Expo" || it.tag == "ReactNative" }.map { it.msg }

  @Test
  fun startsApplicationThenActivityShowingRootView() {
    assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
    // STABLE is also the value that makes DefaultNewArchitectureEntryPoint.fabricEnabled true.
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertEquals(listOf("loaded for com.jaltalio.TamrinoApp", "application created: ${MainApplication::class.java.name}"), logs())

    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
    assertEquals("React root view: main", root.text)
    assertTrue(root.isShown)
    // drop(2) skips the two application lines; the wrapper logs its delegate's superclass name, so
    // this expects a subclass of DefaultReactActivityDelegate.
    assertEquals(listOf("splash screen registered on MainActivity", "delegate wrapper created around DefaultReactActivityDelegate"), logs().drop(2))
  }

  @Test
  fun configurationChangeReachesExpo() {
    // ORIENTATION_LANDSCAPE is 2, so this expects the application to hand the new configuration to
    // Expo's dispatcher unchanged.
    RuntimeEnvironment.getApplication().onConfigurationChanged(Configuration().apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
    assertEquals("configuration changed: orientation 2", logs().last())
  }

  @Test
  fun backAtRootMovesTaskBackOnAndroid11AndFinishesLater() {
    // With SDK_INT forced to 30 (Android 11), back at the task root should move the task back
    // without finishing; at 35 the activity should finish instead.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    val old = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    old.onBackPressed()
    assertTrue(shadowOf(old).isTaskMovedToBack)
    assertFalse(old.isFinishing)

    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    val current = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    current.onBackPressed()
    assertFalse(shadowOf(current).isTaskMovedToBack)
    assertTrue(current.isFinishing)
  }
}
