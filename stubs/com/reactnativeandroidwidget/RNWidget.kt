/*
 * Stand-in for react-native-android-widget's widget lookup (the library builds only against React
 * Native): the ids of the placed widgets of the app's widget named widgetName.
 */
package com.reactnativeandroidwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

object RNWidgetUtil {
  fun getWidgetIds(context: Context, widgetName: String): IntArray =
    AppWidgetManager.getInstance(context)
      .getAppWidgetIds(ComponentName(context.packageName, "${context.packageName}.$widgetName"))
}
