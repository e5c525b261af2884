/*
 * Stand-ins for React Native's headless JS tasks (React Native can't run on a JVM). No JS engine
 * runs here, so starting a task leaves a log line that names it.
 */
package com.facebook.react.jstasks

import android.util.Log

class HeadlessJsTaskConfig(
  val taskKey: String,
  val data: Map<String, Any?>,
  val timeout: Long,
  val isAllowedInForeground: Boolean,
)

object HeadlessJsTaskContext {
  fun startTask(config: HeadlessJsTaskConfig) {
    Log.i("ReactNative", "headless task ${config.taskKey} started, timeout ${config.timeout} ms, " +
      "foreground ${config.isAllowedInForeground}")
  }
}
