package com.syvitor.common;

import android.content.Context;
import android.os.AsyncTask;

public class AppInitializationTask extends AsyncTask<Void, Void, Void> {

  private Context context;

  public AppInitializationTask(Context context) {
    this.context = context;
  }

  /**
   * Runs removeUserData off the main thread; the application must be SyviTorApplication.
   */
  @Override
  protected Void doInBackground(Void... voids) {
    SyviTorApplication app = (SyviTorApplication) context.getApplicationContext();
    app.removeUserData();

    return null;
  }

}
