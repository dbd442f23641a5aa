/*
 * Keeps one saved location per store in SharedPreferences, as
 * "lat|lng|tolerance|isUnknownLocation". The preferences file is named from the current session's
 * orgId and userId, so each user in each organization has a separate set, and a session change
 * switches files. create overwrites an entry, get parses it back into four doubles, and remove
 * deletes it.
 */
package com.syvitor.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvitor.common.SyviTorApplication;

import timber.log.Timber;

public class VisitLocationManager {
    public static final String VISIT_LOCATIONS = "VISIT_LOCATIONS";
    public static final String TAG = "VisitLocationManager";

    /**
     * Stores under the store id as a decimal string. For example, create(42, 1.5, 2.5, 100.0,
     * true) writes key "42" = "1.5|2.5|100.0|true". apply() updates memory at once and writes to
     * disk in the background.
     */
    public static void create(long storeId, double lat, double lng, double tolerance, boolean isUnknownLocation) {
        Timber.tag(TAG).d("create() called with: storeId = [" + storeId + "], latitude = [" + lat + "], longitude = [" + lng + "]");
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        String key = "" + storeId;

        String value = lat + "|" + lng + "|" + tolerance + "|" + isUnknownLocation;
        Timber.tag(TAG).d("prefs: " + key + "=" + value);
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns {lat, lng, tolerance, flag}, where flag is 1.0 for an unknown location and -1.0
     * otherwise. For "1.5|2.5|100.0|true" the result is {1.5, 2.5, 100.0, 1.0}. It returns null
     * when there is no entry or the entry does not split into exactly four parts. A part that is
     * not a number makes parseDouble throw NumberFormatException.
     */
    public static double[] get(long storeId) {
        Timber.tag(TAG).d("get() called with: storeId = [" + storeId + "]");
        double[] location = new double[4];

        String value = getSharedPreferences().getString("" + storeId, "");

        if (TextUtils.isEmpty(value)) {
            return null;
        } else {
            // The pipe is escaped because split takes a regular expression.
            if (value.split("\\|").length != 4) {
                // Malformed entry, treated as missing
            } else {

                location[0] = Double.parseDouble(value.split("\\|")[0]);
                location[1] = Double.parseDouble(value.split("\\|")[1]);
                location[2] = Double.parseDouble(value.split("\\|")[2]);
                // Any text other than "true", in any case, counts as a known location.
                if ("true".equalsIgnoreCase(value.split("\\|")[3])) {
                    location[3] = 1.0;
                } else {
                    location[3] = -1.0;
                }
                Timber.tag(TAG).d("get() returned: " + location[0]);
                Timber.tag(TAG).d("get() returned: " + location[1]);
                Timber.tag(TAG).d("get() returned: " + location[2]);
                Timber.tag(TAG).d("get() returned: " + location[3]);
                return location;
            }
        }
        return null;
    }

    public static void remove(long storeId) {
        Timber.tag(TAG).d("remove() called with: storeId = [" + storeId + "]");
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove("" + storeId);
        editor.apply();
    }

    /**
     * The file name is, for example, "VISIT_LOCATIONS-7-19" for orgId 7 and userId 19; it requires
     * an active session on the application instance.
     */
    private static SharedPreferences getSharedPreferences() {
        String name = VisitLocationManager.VISIT_LOCATIONS
                + "-" + SyviTorApplication.getInstance().getSession().orgId
                + "-" + SyviTorApplication.getInstance().getSession().userId;
        return SyviTorApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

}
