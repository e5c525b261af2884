/*
 * Stand-ins for Expo's host classes (Expo can't run on a JVM): log lines where Expo would notify
 * its modules, and the app's Expo modules by name for a caller playing the JS side.
 */
package expo.modules

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import expo.modules.kotlin.modules.AppContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionBuilder

object ApplicationLifecycleDispatcher {
  fun onApplicationCreate(application: Application) {
    Log.i("Expo", "application created: ${application.javaClass.name}")
  }

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {
    Log.i("Expo", "configuration changed: orientation ${newConfig.orientation}")
  }
}

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>) =
    ReactHost(context, packageList)
}

/** Holds the app's Expo modules, the list that an Expo build generates. */
class ExpoModulesPackage(val modules: List<Class<out Module>>) : ReactPackage

/** The Expo module named [name] from this host's packages, with its AppContext set. */
fun ReactHost.expoModule(name: String): ModuleDefinitionBuilder =
  packages.filterIsInstance<ExpoModulesPackage>().flatMap { it.modules }
    .map { it.getDeclaredConstructor().newInstance().apply { appContext = AppContext(this@expoModule) } }
    .map { it.definition() }.first { it.name == name }

class ReactActivityDelegateWrapper(
  activity: android.app.Activity,
  val isNewArchitectureEnabled: Boolean,
  val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, delegate.mainComponentName) {
  override fun onCreate() {
    Log.i("Expo", "delegate wrapper created around ${delegate.javaClass.superclass.simpleName}")
    delegate.onCreate()
  }
}
