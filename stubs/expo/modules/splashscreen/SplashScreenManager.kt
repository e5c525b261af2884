/* Stand-in for Expo's splash screen (Expo can't run on a JVM): leaves a log line when registered. */
package expo.modules.splashscreen

import android.app.Activity
import android.util.Log

object SplashScreenManager {
  fun registerOnActivity(activity: Activity) {
    Log.i("Expo", "splash screen registered on ${activity.javaClass.simpleName}")
  }
}
