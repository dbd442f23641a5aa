package com.syvitor;

import android.content.pm.PackageManager;

/**
 * Helpers for runtime permission results.
 */
public class PermissionUtil {

    /**
     * True only when at least one result came back and every one of them is a grant. An empty
     * array means the request was interrupted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
