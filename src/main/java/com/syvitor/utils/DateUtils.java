/*
 * Converts between epoch milliseconds, calendar fields and text, mixing java.util Calendar and
 * SimpleDateFormat with threetenbp ZonedDateTime. Millisecond values are treated as instants: the
 * zone-aware methods resolve a zone ID string through ZoneId.of or TimeZone.getTimeZone, and the
 * others use the device default zone. Several public static SimpleDateFormat fields are shared;
 * the getTimezone*Format methods set a zone on the shared instance and return it, so any holder of
 * that format sees whichever zone was set last. On bad input the parsing and formatting helpers
 * throw, return -1, return 0 or return an empty string, depending on the method.
 */
package com.syvitor.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public class DateUtils {

    /**
     * Pattern strings for threetenbp DateTimeFormatter.ofPattern. DATE_TIME_PATTERN is
     * DATE_PATTERN and TIME_PATTERN joined by one space, which matches the text that
     * composeDateTimeString builds.
     */
    public static final String SERVER_DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_PATTERN = "MMM d yyyy";
    public static final String TIME_PATTERN = "h:mm a";
    public static final String DATE_TIME_PATTERN = "MMM d yyyy h:mm a";
    public static final String TIME_HH_MM_SS_PATTERN = "hh:mm:ss";

    public static final String EXTRA_START_DATE = "startDate";
    public static final String EXTRA_END_DATE = "endDate";
    public static final String UTC_TIMEZONE_ID =  "UTC";

    /**
     * These formatters are built with the device locale and, until a setter below changes it, the
     * device default zone. Each field is a single mutable SimpleDateFormat object shared by every
     * caller.
     */
    private static SimpleDateFormat hourDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static SimpleDateFormat timeFormatAmPm = new SimpleDateFormat("h:mm a", Locale.getDefault());

    public static SimpleDateFormat timezoneTimeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
    public static SimpleDateFormat timezoneFullDateFormat = new SimpleDateFormat("MMM d yyyy h:mm a", Locale.getDefault());
    public static SimpleDateFormat timezoneFullDateFormatFull = new SimpleDateFormat("MMM d yyyy h:mm a", Locale.getDefault());
    public static SimpleDateFormat timezoneFullDateFormatConversion = new SimpleDateFormat("MMM d yyyy h:mm a", Locale.getDefault());
    public static SimpleDateFormat gmtTimeFormat = new SimpleDateFormat("h:mm a z", Locale.getDefault());
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d yyyy z", Locale.getDefault());
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM d yyyy h:mm a", Locale.getDefault());
    public static SimpleDateFormat timezoneDateFormat = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());

    public static SimpleDateFormat SERVER_DATE_FORMAT = new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.getDefault());
    /**
     * The quoted 'Z' is literal text, not a zone offset, so this format reads and writes the wall
     * time of whatever zone it holds and only appends the letter.
     */
    public static SimpleDateFormat SERVER_FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    public static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("MMM d", Locale.getDefault());

    /**
     * DateFormat.format(Object) accepts the boxed long as epoch millis and prints it in the
     * current zone of sdf.
     */
    public static String dateLongToString(long date, SimpleDateFormat sdf) {
        return sdf.format(date);
    }

    /**
     * A new instance is built on each call, so setting GMT here does not touch any shared field.
     */
    public static SimpleDateFormat getDateTimeFormatUTC() {
        SimpleDateFormat neededDateFormat = new SimpleDateFormat("MMM d yyyy h:mm a", Locale.getDefault()); //Specify your local format
        neededDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return neededDateFormat;
    }

    public static String zonedDateTimeToString(ZonedDateTime zonedDateTime, String datePattern){
        return zonedDateTime.format(DateTimeFormatter.ofPattern(datePattern));
    }

    /**
     * A null timezone falls back to the device zone. An unknown zone ID or an invalid pattern is
     * caught, printed and turned into an empty string, which is the only sign of failure.
     */
    public static String getTimezoneDateFromUTC(long time, String timezone, String datePattern){
        try {
            ZoneId zoneId;
            if (timezone == null) {
                zoneId = ZoneId.systemDefault();
            } else {
                zoneId = ZoneId.of(timezone);
            }
            ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), zoneId);

            return zonedDateTime.format(DateTimeFormatter.ofPattern(datePattern));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Date and time are joined with one space before parsing, so the pattern must describe both
     * parts in that order, as DATE_TIME_PATTERN does for a DATE_PATTERN date and a TIME_PATTERN
     * time. Parse errors and unknown zone IDs throw.
     */
    public static ZonedDateTime stringToZonedDateTime(String date, String time, String pattern, String timezone) {
        ZoneId zoneId = ZoneId.of(timezone);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern).withZone(zoneId);
        String timeString = composeDateTimeString(date, time);
        return ZonedDateTime.parse(timeString, formatter);
    }

    public static ZonedDateTime getZonedDateTime(long timeMillis, String timezoneId) {
        ZoneId zoneId = ZoneId.of(timezoneId);
        return  ZonedDateTime.ofInstant(Instant.ofEpochMilli(timeMillis), zoneId);
    }

    /**
     * Parses the joined text as wall time in the given zone and returns its epoch millis.
     * Rebuilding the instant from the local time and the parsed offset gives the same value as
     * toInstant(). Exceptions propagate to the caller.
     */
    public static long getUTCTimestampFromStringTimezone(String date, String time, String pattern, String timezone) {
        ZoneId zoneId = ZoneId.of(timezone);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern).withZone(zoneId);
        String timeString = composeDateTimeString(date, time);
        ZonedDateTime zonedDateTime = ZonedDateTime.parse(timeString, formatter);
        return zonedDateTime.toLocalDateTime().toInstant(zonedDateTime.getOffset()).toEpochMilli();
    }

    /**
     * Same conversion for one string that already holds both date and time. Only a parse failure
     * is caught and reported as -1; an invalid zone ID still throws from ZoneId.of, which sits
     * outside the try.
     */
    public static long getUTCTimestampFromStringTimezone(String date, String pattern, String timezone) {
        ZoneId zoneId = ZoneId.of(timezone);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern).withZone(zoneId);
        ZonedDateTime zonedDateTime;
        try {
            zonedDateTime = ZonedDateTime.parse(date, formatter);
        } catch (Exception e) {
            return -1;
        }
        return zonedDateTime.toLocalDateTime().toInstant(zonedDateTime.getOffset()).toEpochMilli();
    }

    /**
     * Makes a round trip through millis: parses date and time as DATE_TIME_PATTERN wall time in
     * the zone, then rebuilds a ZonedDateTime at that instant in the same zone.
     */
    public static ZonedDateTime getZonedDateTimeFromStringDate(String date, String time, String timezone) {
        long millis = getUTCTimestampFromStringTimezone(date, time, DATE_TIME_PATTERN, timezone);
        return getZonedDateTime(millis, timezone);
    }

    private static String composeDateTimeString(String date, String time) {
        return date + ' ' + time;
    }

    /**
     * Sets the zone on the shared timezoneTimeFormat and returns that same object, so the zone
     * stays set for every holder until the next call. TimeZone.getTimeZone falls back to GMT for
     * an unknown ID instead of throwing. The four getters below work the same way on their own
     * shared fields.
     */
    public static SimpleDateFormat getTimezoneTimeFormat(String timezoneJavaId) {
        timezoneTimeFormat.setTimeZone(TimeZone.getTimeZone(timezoneJavaId));
        return timezoneTimeFormat;
    }

    public static SimpleDateFormat getTimezoneFullDateFormat(String timezoneJavaId) {
        timezoneFullDateFormat.setTimeZone(TimeZone.getTimeZone(timezoneJavaId));
        return timezoneFullDateFormat;
    }

    public static SimpleDateFormat getTimezoneTimeFormatGmt(String timezoneJavaId) {
        gmtTimeFormat.setTimeZone(TimeZone.getTimeZone(timezoneJavaId));
        return gmtTimeFormat;
    }

    public static SimpleDateFormat getTimezoneDateFormat(String timezoneJavaId) {
        timezoneDateFormat.setTimeZone(TimeZone.getTimeZone(timezoneJavaId));
        return timezoneDateFormat;
    }

    public static SimpleDateFormat getTimezoneDateDayMonthFormat(String timezoneJavaId) {
        dayMonthFormat.setTimeZone(TimeZone.getTimeZone(timezoneJavaId));
        return dayMonthFormat;
    }

    /**
     * Returns the shared dateFormat without setting a zone, so it prints in whatever zone it
     * currently holds.
     */
    public static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public static String getTimeByTimezone (long dateTime, SimpleDateFormat timeZoneTimeFormat) {
        return timeZoneTimeFormat.format(dateTime);
    }

    public static String getDateByTimezone (long dateTime, SimpleDateFormat timezoneDateFormat) {
        return timezoneDateFormat.format(dateTime);
    }

    /**
     * Builds today's date at the given hour and minute in the device zone and prints it as 24-hour
     * text. For example, (9, 5) gives "09:05" and (21, 30) gives "21:30"; seconds stay at the
     * current value but are not printed.
     */
    public static String getFormattedHour(int hour, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);

        return hourDateFormat.format(calendar.getTimeInMillis());
    }

    /**
     * Midnight at the start of the current day in the device zone.
     */
    public static Calendar getStartCurrentDayTime() {
        Calendar start = new GregorianCalendar();
        start.setTimeInMillis(System.currentTimeMillis());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    /**
     * The end bound is 23:59:00.000, so the last 59 seconds of the day fall after it.
     */
    public static Calendar getEndCurrentDayTime() {
        Calendar end = new GregorianCalendar();
        end.setTimeInMillis(System.currentTimeMillis());
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        return end;
    }

    /**
     * Changes and returns the argument itself, zeroing only seconds and milliseconds.
     */
    public static Calendar getDefaultCalendar(Calendar calendar) {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The argument keeps its own zone while now is taken in the device zone, so each side's local
     * year and day of year are compared. A ZonedDateTime in a distant zone can therefore sit on a
     * different calendar day from the device.
     */
    public static boolean isToday(ZonedDateTime zonedDateTime) {
        ZonedDateTime now = ZonedDateTime.ofInstant(Instant.now(), ZoneId.systemDefault());
        return zonedDateTime.getYear() == now.getYear() && zonedDateTime.getDayOfYear() == now.getDayOfYear();
    }

    /**
     * Steps one day at a time from startDate, keeping its time of day, and adds each step that is
     * still before endDate. The element added after the loop is the first step at or past endDate,
     * so the list always has at least one entry. Example: start on day 1 at 10:00 and end on day 3
     * at 08:00 give day 1 and day 2 at 10:00 from the loop, then day 3 at 10:00.
     */
    public static List<Date> getDatesInRange(long startDate, long endDate) {
        List<Date> dates = new ArrayList<>();
        Calendar c0;
        Calendar c1;
        c0 = new GregorianCalendar();
        c0.setTime(new Date(startDate));

        c1 = new GregorianCalendar();
        c1.setTime(new Date(endDate));
        // iterate for each day from start to end date
        while (c0.before(c1)) {

            // add start date
            dates.add(c0.getTime());

            // increase one day to the current start date
            c0.add(Calendar.DATE, 1);
        }

        // add end date too
        dates.add(c0.getTime());
        c0.add(Calendar.DATE, 1);
        return  dates;
    }

    public static boolean isDayBetween(long day, long startDate, long endDate, TimeZone timezone) {
        ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(day), ZoneId.of(timezone.getID()));
        // The day is read in the given zone; the bounds are device-local, and the end day is left
        // out (the callers pass the start of the selected day and of the next one).
        LocalDate dayDate = zonedDateTime.toLocalDate();
        LocalDate startDay = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startDate), ZoneId.systemDefault()).toLocalDate();
        LocalDate endDay = ZonedDateTime.ofInstant(Instant.ofEpochMilli(endDate), ZoneId.systemDefault()).toLocalDate();
        // The equals test keeps the start day when both bounds fall on the same local day. With
        // start and end both on day 5, a day-5 timestamp passes even though it is not before
        // endDay, while a day-6 timestamp fails.
        return !dayDate.isBefore(startDay) && (dayDate.isBefore(endDay) || dayDate.equals(startDay));
    }

    /**
     * Compares calendar months as year*12+month in the device zone, so any earlier month counts,
     * not only the one before. For example, a December date against a current January differs by
     * one and returns true. An unparseable string becomes 0, the epoch, which also returns true.
     */
    public static boolean isPreviousMonth(String lastActionDate) {
        long lastActionMillis = dateStringToLong(lastActionDate);
        Calendar startTimeCalendar = Calendar.getInstance();
        int currentMonth = startTimeCalendar.get(Calendar.YEAR) * 12 + startTimeCalendar.get(Calendar.MONTH);
        //check the month difference
        startTimeCalendar.setTimeInMillis(lastActionMillis);
        int lastMonth = startTimeCalendar.get(Calendar.YEAR) * 12 + startTimeCalendar.get(Calendar.MONTH);
        return currentMonth > lastMonth;
    }

    /**
     * Measures the gap in day-of-year fields in the device zone. Two or more calendar years apart
     * always returns true. One year apart adds the length of the last action's year, because
     * getActualMaximum is read after the calendar moved to it: last day 360 of a 365-day year and
     * current day 20 give 20 + 365 - 360 = 25, so false. A future date gives false.
     */
    public static boolean isMoreThan30DaysInThePast(String lastActionDate) {
        long lastActionMillis = dateStringToLong(lastActionDate);
        Calendar startTimeCalendar = Calendar.getInstance();
        int currentDay = startTimeCalendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = startTimeCalendar.get(Calendar.YEAR);
        //check the number of days difference
        startTimeCalendar.setTimeInMillis(lastActionMillis);
        int lastDay = startTimeCalendar.get(Calendar.DAY_OF_YEAR);
        int lastYear = startTimeCalendar.get(Calendar.YEAR);
        int yearDifference = currentYear - lastYear;
        if (yearDifference > 1) {
            return true;
        } else {
            if (yearDifference == 1) {
                return currentDay + startTimeCalendar.getActualMaximum(Calendar.DAY_OF_YEAR) - lastDay > 30;
            } else {
                return yearDifference == 0 && currentDay - lastDay > 30;
            }
        }

    }

    /**
     * Formats the current time with the shared SERVER_DATE_FORMAT, in whatever zone that format
     * holds.
     */
    public static String getTodayStringDate(){
        Calendar calendar = Calendar.getInstance();
        return dateLongToString(calendar.getTimeInMillis(), SERVER_DATE_FORMAT);
    }

    /**
     * Adding to DAY_OF_MONTH rolls over month and year ends, so the last day of a month gives the
     * 1st of the next month.
     */
    public static String getNextDayStringDate(long selectedDayTimestamp){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedDayTimestamp);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return dateLongToString(calendar.getTimeInMillis(), SERVER_DATE_FORMAT);
    }


    /**
     * Joins the first three elements with dashes. Fewer than three elements throws
     * IndexOutOfBoundsException, and any extra elements are ignored.
     */
    public static String dateArrayToString(List<String> date) {
        return date.get(0) + "-" + date.get(1) + "-" + date.get(2);
    }

    /**
     * Returns 0 when the text does not parse, which is the same value as the epoch instant.
     */
    public static long dateStringToLong(String strDate, SimpleDateFormat format) {
        Date date;
        try {
            date = format.parse(strDate);
            return date != null ? date.getTime() : 0L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Uses a fresh yyyy-MM-dd formatter in the device zone, so the result is midnight of that
     * local day. It returns 0 on failure, like the overload above.
     */
    public static long dateStringToLong(String dateString) {
        SimpleDateFormat formatDate = new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.getDefault());
        Date date;
        try {
            date = formatDate.parse(dateString);
            return date != null ? date.getTime() : 0L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Truncates to the start of the hour in the device zone and returns the millis as decimal
     * text; for example, 14:37:12.500 becomes the millis of 14:00:00.000.
     */
    public static String cutoffTime(Timestamp timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timestamp);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     * The "hh:mm" pattern has no am/pm marker, so "12:30" gives hour 0 and "7:15" gives 7. Returns
     * {0, 0} when parsing fails.
     */
    public static int[] getIntHourAndMinute(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm",
                Locale.getDefault());
        try {
            Date mDate = sdf.parse(time);
            if (mDate != null) {
                int timeInMillis[] = new int[2];
                Calendar mCal = Calendar.getInstance();
                mCal.setTime(mDate);
                timeInMillis[0] = mCal.get(Calendar.HOUR_OF_DAY);
                timeInMillis[1] = mCal.get(Calendar.MINUTE);
                return timeInMillis;
            }
            return new int[2];
        } catch (ParseException e) {
            e.printStackTrace();
            return new int[2];
        }
    }

    /**
     * Truncation moves to the start of the day: the result is midnight of the local day in zoneId,
     * so 18:45 local becomes 00:00 of that day, as epoch millis.
     */
    public static long endOfDayDate(long date, String zoneId) {
        return getZonedDateTime(date, zoneId)
                .truncatedTo(ChronoUnit.DAYS)
                .toInstant().toEpochMilli();
    }

    /**
     * Converting to the zone and straight back leaves the instant as it was, so the result equals
     * date. zoneId must still be a valid ID, or ZoneId.of throws.
     */
    public static long endOfDayDateOffset(long date, String zoneId) {
        return getZonedDateTime(date, zoneId).toInstant().toEpochMilli();
    }

    /**
     * Adds the days in the device zone; a negative day count subtracts.
     */
    public static Date addDayToDate(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, day);
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Minutes are a time-based unit, so they are added on the instant time-line and a
     * daylight-saving change does not shift the result.
     */
    public static long addMinuteToDate(long date, int minute, String zoneId) {
        ZonedDateTime dateZoned = getZonedDateTime(date, zoneId);
        return dateZoned.plusMinutes(minute).toInstant().toEpochMilli();
    }

    /**
     * True when both instants fall on the same day of year, hour and minute in zoneId, with
     * seconds ignored. For example, 09:15:05 and 09:15:58 on the same day match.
     */
    public static boolean shouldAddMinute(long dateIn, long dateOut, String zoneId) {
        ZonedDateTime timeIn = getZonedDateTime(dateIn, zoneId).truncatedTo(ChronoUnit.MINUTES);
        ZonedDateTime timeOut = getZonedDateTime(dateOut, zoneId).truncatedTo(ChronoUnit.MINUTES);
        return timeIn.getDayOfYear() == timeOut.getDayOfYear() && timeIn.getHour() == timeOut.getHour() && timeIn.getMinute() == timeOut.getMinute();
    }

    /**
     * minusDays works on the local date in zoneId, so the wall-clock time is kept across a
     * daylight-saving change even when the gap is not an exact multiple of 24 hours.
     */
    public static long subtractDaysFromDate(long date, int numberOfDays, String zoneId) {
        ZonedDateTime zonedDateTime = getZonedDateTime(date, zoneId);
        zonedDateTime = zonedDateTime.minusDays(numberOfDays);
        return zonedDateTime.toInstant().toEpochMilli();
    }

    /**
     * 135 gives "2 h 15 m" and 45 gives "0 h 45 m"; minutes below ten are padded to two digits.
     */
    public static String convertMinutesToHours(int minutes) {
        int hours = minutes / 60; //since both are ints, you get an int
        int min = minutes % 60;

        return String.format(Locale.getDefault(), "%d h %02d m", hours, min);
    }

    /**
     * Keeps the calendar day of date in timezoneID and replaces the hour and minute. Seconds and
     * milliseconds carry over from date.
     */
    public static long onTimeSelected(long date, int hour, int minute, String timezoneID) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timezoneID));
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * month is zero-based, as in Calendar. set() leaves seconds and milliseconds at the current
     * time, so two calls with the same arguments seldom return the same value.
     */
    public static long onDateSelected(int year, int month, int day, int hour, int minute, String timezoneID) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timezoneID));
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * Builds a new 24-hour formatter in the device zone on each call.
     */
    public static String getStopWatchDateAsString(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        return formatter.format(new Date(date));
    }

    /**
     * Compares raw milliseconds, inclusive at both ends, with no zone or day rounding, unlike the
     * four-argument overload.
     */
    public static boolean isDayBetween(long day, long startDate, long endDate) {
        return day >= startDate && day <= endDate;
    }

}
