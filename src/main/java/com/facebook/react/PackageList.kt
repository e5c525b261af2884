/*
 * The app's autolinked package list, which a React Native build generates from the app's own
 * dependencies: Expo's package with the app's Expo modules.
 */
package com.facebook.react

import android.app.Application
import expo.modules.ExpoModulesPackage
import expo.modules.tamrinowidget.TamrinoWidgetModule

class PackageList(private val application: Application) {
  val packages: List<ReactPackage> = listOf(ExpoModulesPackage(listOf(TamrinoWidgetModule::class.java)))
}
