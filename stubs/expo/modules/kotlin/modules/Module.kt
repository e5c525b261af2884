/*
 * Stand-ins for Expo's module API (Expo can't run on a JVM): a module's definition holds its name
 * and async functions, which a caller playing the JS side calls by name.
 */
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.facebook.react.ReactHost
import expo.modules.kotlin.functions.Queues
import java.util.concurrent.FutureTask

class AppContext(private val host: ReactHost) {
  val reactContext: Context? get() = host.context
  val currentActivity: Activity? get() = host.currentActivity
}

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionBuilder
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)

class AsyncFunctionComponent(val body: () -> Any?) {
  var queue: Queues? = null

  fun runOnQueue(queue: Queues) = apply { this.queue = queue }
}

class ModuleDefinitionBuilder {
  var name = ""
  private val functions = mutableMapOf<String, AsyncFunctionComponent>()

  fun Name(name: String) {
    this.name = name
  }

  fun AsyncFunction(name: String, body: () -> Any?) =
    AsyncFunctionComponent(body).also { functions[name] = it }

  /** Calls the async function [name] and returns its result; Queues.MAIN ones run on the main thread. */
  fun call(name: String): Any? {
    val function = functions.getValue(name)
    if (function.queue != Queues.MAIN || Looper.myLooper() == Looper.getMainLooper()) return function.body()
    return FutureTask(function.body).also { Handler(Looper.getMainLooper()).post(it) }.get()
  }
}
