/*
 * Stand-in for React Native's ReactActivity (React Native can't run on a JVM): its delegate shows
 * the root view, the host learns the resumed activity, and back goes to the default handling.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createReactActivityDelegate().onCreate();
  }

  protected abstract String getMainComponentName();

  protected abstract ReactActivityDelegate createReactActivityDelegate();

  @Override
  protected void onResume() {
    super.onResume();
    ((ReactApplication) getApplication()).getReactHost().setCurrentActivity(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    ((ReactApplication) getApplication()).getReactHost().setCurrentActivity(null);
  }

  @Override
  public void onBackPressed() {
    invokeDefaultOnBackPressed();
  }

  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
