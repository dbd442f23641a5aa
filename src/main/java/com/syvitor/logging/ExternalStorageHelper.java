/*
 * Exposes the external storage root path, read once when the class loads, and builds a three-line
 * text summary of device brand, model and API level.
 */
package com.syvitor.logging;

import android.os.Build;
import android.os.Environment;

public class ExternalStorageHelper {

    public static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static StringBuilder getDeviceConfiguration() {
        StringBuilder deviceConfig = new StringBuilder();
        deviceConfig.append("Device brand : " + Build.BRAND + "\n");
        deviceConfig.append("Device model : " + Build.MODEL + "\n");
        deviceConfig.append("API level : " + Build.VERSION.SDK_INT + "\n");
        return deviceConfig;
    }
}
