package com.syvitor;

import android.provider.Settings;

import com.syvitor.common.SyviTorApplication;

/**
 * The app as Robolectric's device starts it. A phone answers the secure setting mock_location
 * ("0" when off), which SyviTorApplication.onCreate reads; Robolectric's settings start empty.
 */
public class DeviceApplication extends SyviTorApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), "mock_location", "0");
        super.onCreate();
    }
}
