/*
 * Stand-in for react-native-android-widget's headless JS worker (the library builds only against
 * React Native): a WorkManager worker that starts the task its subclass configures, if any.
 */
package com.reactnativeandroidwidget.oss

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.facebook.react.jstasks.HeadlessJsTaskContext

abstract class HeadlessJsTaskWorker(context: Context, parameters: WorkerParameters) :
  Worker(context, parameters) {

  abstract fun getTaskConfig(data: Data): HeadlessJsTaskConfig?

  override fun doWork(): Result {
    getTaskConfig(inputData)?.let { HeadlessJsTaskContext.startTask(it) }
    return Result.success()
  }
}
