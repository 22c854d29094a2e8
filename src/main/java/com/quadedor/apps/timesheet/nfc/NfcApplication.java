/*
 * Plants a Timber debug tree when the process starts, so log calls across the app reach logcat.
 */
package com.quadedor.apps.timesheet.nfc;

import android.app.Application;

import timber.log.Timber;

public class NfcApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    init();
  }

  public final void init() {
    Timber.plant(new Timber.DebugTree());
  }
}
