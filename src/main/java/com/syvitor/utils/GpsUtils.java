/*
 * Two Android checks for mock locations. One reads the secure "mock_location" setting; the other
 * scans installed packages for apps other than this one that request the ACCESS_MOCK_LOCATION
 * permission. The checks are independent and each needs only a Context.
 */
package com.syvitor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.List;

import timber.log.Timber;

public class GpsUtils {

    public static boolean isMockLocationEnabled(Context context) {
        String mockLocationSetting = Settings.Secure.getString(context.getContentResolver(), "mock_location");
        // Any present value other than "0" counts as enabled.
        return mockLocationSetting != null && !mockLocationSetting.equals("0");
    }

    /**
     * Package visibility rules on newer Android versions can hide packages from
     * getInstalledApplications, so the scan covers only the packages the system returns. A package
     * that disappears between the listing and its lookup raises NameNotFoundException, which is
     * logged and skipped.
     */
    public static boolean areThereMockPermissionApps(Context context) {
        int notMineCount = 0;
        PackageManager mPackageManager = context.getPackageManager();
        List<ApplicationInfo> packages = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = mPackageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions == null)
                    continue;
                for (int rn = 0; rn < requestedPermissions.length; rn++) {
                    // The app's own package is excluded, so requesting the permission itself does
                    // not make the result true; any count above zero returns true.
                    if (requestedPermissions[rn].equals("android.permission.ACCESS_MOCK_LOCATION") && !applicationInfo.packageName.equals(context.getPackageName())) {
                        notMineCount++;
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                Timber.tag("Got exception ").e(e.getMessage());
            }
        }
        return notMineCount > 0;
    }
}
