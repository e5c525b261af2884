/*
 * Sets up the app process for React Native and Expo. The React host is built lazily from the
 * autolinked package list. onCreate sets the new-architecture release level before loading React
 * Native and then notifies Expo's lifecycle dispatcher, and configuration changes are forwarded to
 * the same dispatcher. It also gives WorkManager its configuration.
 */
package com.jaltalio.TamrinoApp

import android.app.Application
import android.content.res.Configuration
import androidx.work.Configuration as WorkConfiguration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication, WorkConfiguration.Provider {
  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages,
    )
  }

  // Starts WorkManager on demand, as the widget workers need it.
  override val workManagerConfiguration = WorkConfiguration.Builder().build()

  override fun onCreate() {
    super.onCreate()
    // Parses a fixed level name, and the catch falls back to STABLE if the enum has no matching
    // constant.
    DefaultNewArchitectureEntryPoint.releaseLevel = try {
      ReleaseLevel.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
      ReleaseLevel.STABLE
    }
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
