/*
 * Returns a named folder under the app's internal files directory, creating it and any missing
 * parents on first use.
 */
package com.syvitor.common;

import java.io.File;

public class DiskUtils {

    public static final String SIGNATURES = "signatures";

    public static File getDirectory(String folderName) {
        File result = new File(SyviTorApplication.getInstance().getFilesDir(), folderName);
        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }
}
