/*
 * Static helpers that convert between date strings, Date objects and epoch milliseconds, plus a
 * lookup that turns the current session's permissions into named flags. The parse helpers log and
 * return null or 0 on bad input instead of throwing, so callers must check for those values. Each
 * call builds its own SimpleDateFormat, so no formatter instance is shared between calls.
 */
package com.syvitor.common;

import com.syvitor.datastore.model.Permission;
import com.syvitor.model.Session;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class CommonUtils {

    public  static final String DATE_FORMAT_MMDDYYYY = "MM/dd/yyyy hh:mm a";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_FORMAT_WITH_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String DATE_FORMAT_YYYYMMDD = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    public static final String DATE_FORMAT_WITHTIME = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String TIME = "hh:mm a";



    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private CommonUtils() { }
    /**
     * Parses with DATE_FORMAT_WITH_TIME, whose Z expects an offset such as +0000, and formats in
     * the device zone as MM/dd/yyyy hh:mm a. For example, 10:00 at -0500 prints as 03:00 PM on a
     * UTC device.
     */
    public static String getDateTime(String date) {

        DateFormat iso8601 = new SimpleDateFormat(CommonUtils.DATE_FORMAT_WITH_TIME);
        try {
            Date mydate = iso8601.parse(date);
            SimpleDateFormat usdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
            usdf.setTimeZone(TimeZone.getDefault());
            return usdf.format(mydate);
        } catch (ParseException e) {
            Timber.tag("Unable parse the date. Format: MM/dd/yyyy HH:mm aaa, Value: %s").e(date);
            // Returns null on unparseable input; a null argument is not caught here.
            return null;
        }

    }


    /**
     * Same parsing as getDateTime, but only the 12-hour time and AM/PM marker are returned.
     */
    public static String getTime(String date) {

        DateFormat iso8601 = new SimpleDateFormat(CommonUtils.DATE_FORMAT_WITH_TIME);
        try {
            Date mydate = iso8601.parse(date);
            SimpleDateFormat usdf = new SimpleDateFormat(CommonUtils.TIME);
            usdf.setTimeZone(TimeZone.getDefault());
            return usdf.format(mydate);
        } catch (ParseException e) {
            Timber.tag("Unable parse the date. Format: MM/dd/yyyy HH:mm aaa, Value: %s").e(date);
            return null;
        }

    }
    /**
     * Parses yyyy-MM-dd as midnight in the device zone. Text after the date part is ignored,
     * because parse stops once the pattern is matched.
     */
    public static long getDateInMillis(String date) {

        SimpleDateFormat simpl = new SimpleDateFormat(DATE_FORMAT,Locale.ENGLISH);

        try {
             Date date2 = simpl.parse(date);
            return date2.getTime();
        } catch (ParseException e) {
            Timber.tag("Unable parse the date. Format: MM/dd/yyyy HH:mm aaa, Value: %s").e(date);
            // A return of 0 cannot be told apart from the epoch instant itself.
            return 0;
        }

    }
    /**
     * Returns null instead of throwing when the text does not start with a yyyy-MM-dd date.
     */
    public static Date parseDate(String textDate){
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT,Locale.ENGLISH);
        try {
           return format.parse(textDate);

        } catch (ParseException e) {
            Timber.tag("Unable parse the date. Format: yyyy-MM-dd, Value: %s").e(textDate);
            return null;
        }
    }
    /**
     * Same pattern, locale and zone as getDateInMillis, so both return the same value for the same
     * input.
     */
    public static long getTimeInMillis(String inTime){

        SimpleDateFormat simpl = new SimpleDateFormat(DATE_FORMAT,Locale.ENGLISH);

        try {
            Date date = simpl.parse(inTime);
            return date.getTime();
        } catch (ParseException e) {
            Timber.tag("Unable parse the date. Format: yyyy-MM-dd, Value: %s").e(inTime);
            return 0;
        }

    }


    public static String getDateInStringFormat(long  inTime){
        // Formats in the device's default zone, while getDateInStringFormatZ below always uses
        // GMT.
        SimpleDateFormat simpl = new SimpleDateFormat(DATE_FORMAT_YYYYMMDD, Locale.ENGLISH);
        return simpl.format(inTime);
    }
    public static String getDateInStringFormatZ(long  inTime){
        SimpleDateFormat simpl = new SimpleDateFormat(CommonUtils.DATE_FORMAT_WITH_TIME,
                Locale.ENGLISH);
        // GMT fixes the offset, so the same instant gives the same text on every device, ending in
        // +0000.
        simpl.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpl.format(inTime);
    }

    public static HashMap<String, Boolean> getPermssionDetails(){
        // Keys appear only when true, so a missing key means the permission is absent; an empty
        // map means the session has neither permission.
        HashMap<String, Boolean> map=new HashMap<>();
        Session session = SyviTorApplication.getInstance().getSession();
        if (session.getPermissions() != null && session.getPermissions().length > 0) {
            Permission[] permissions = session.getPermissions();
            boolean viewValue=false;
            for (int i = 0; i < permissions.length; i++) {
                // Matching ignores case, and the loop stops at the first match.
                if (permissions[i].getPermissionRight().equalsIgnoreCase("STORE_VIEW_NICKNAME_DEVICE")) {
                    viewValue = true;
                    map.put("ViewStoreNick",true);
                    break;
                }

            }
            // The downline permission only counts when the nickname permission is present
            if (viewValue){
                // The second scan runs only after the nickname permission was found; this makes
                // ViewStoreDownLineNick imply ViewStoreNick.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].getPermissionRight().equalsIgnoreCase("STORE_VIEW_NICKNAME_DOWNLINE_DEVICE")) {
                        map.put("ViewStoreDownLineNick",true);
                        return map;
                    }

                }
            }
        }
        return map;
    }

}
