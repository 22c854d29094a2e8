package com.quadedor.apps.timesheet.nfc;

import android.app.Application;

public class NfcApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    init();
  }

  /**
   * Runs once per process, after super.onCreate() has finished.
   */
  public final void init() {
  }
}
