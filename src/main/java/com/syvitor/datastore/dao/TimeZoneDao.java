/*
 * Keeps the server's time-zone list in the "TIMEZONE" shared preferences as one JSON array, and
 * formats epoch times in the zone that a numeric id resolves to. saveTimezones writes the array.
 * getTimeZones parses it into an in-memory list the first time that list is empty. Every id-based
 * formatter goes through getTimeZoneById to that list, and when an id matches no entry, those
 * formatters and getTimeZone fall back to America/New_York.
 */
package com.syvitor.datastore.dao;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.service.rest.model.TimeZoneData;
import com.syvitor.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneDao {

    SharedPreferences sharedPreferences;
    private static final String EST_TIMEZONE = "America/New_York";

    /**
     * Cache filled by getTimeZones and read from preferences only while it is empty, so an empty
     * or missing stored array is looked up again on every call.
     */
    private List<TimeZoneData> timeZones = new ArrayList();

    public TimeZoneDao() {
        sharedPreferences = SyviTorApplication.getInstance()
                .getSharedPreferences("TIMEZONE", 0);
    }

    public void saveTimezones(List<TimeZoneData> timezoneDatas) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The whole list is stored as one JSON string under a single key, replacing any list saved
        // before.
        editor.putString("TIME_ZONES_KEY", new Gson().toJsonTree(timezoneDatas).toString());
        editor.apply();
    }

    public List<TimeZoneData> getTimeZones() {
        if (timeZones.isEmpty()) {
            String jsonStr = sharedPreferences.getString("TIME_ZONES_KEY", "");
            if (jsonStr != null && !jsonStr.isEmpty()) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(jsonStr);
                    Gson gson = new Gson();
                    int i = 0;
                    while(i < jsonArray.length()) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        timeZones.add(gson.fromJson(jsonObject.toString(), TimeZoneData.class));
                        ++i;
                    }
                } catch (JSONException e) {
                    // A malformed entry stops parsing; entries read before it stay in the cache
                    // and the rest are dropped.
                    e.printStackTrace();
                }
            }
        }

        return timeZones;
    }

    public String getTimeByTimezone(int timezoneId, long epoch) {
        String timeZone = EST_TIMEZONE;
        // Ids of zero or below skip the lookup and use the default zone. A positive id with no
        // match also keeps the default.
        if (timezoneId > 0) {
            TimeZoneData timeZoneData = getTimeZoneById(timezoneId);
            if (timeZoneData != null)
                timeZone = timeZoneData.getTimeZoneJavaId();
        }
        return DateUtils.getTimeByTimezone(epoch, DateUtils.getTimezoneTimeFormat(timeZone));
    }

    public String getFullDateByTimezone(String timezoneJavaId, long epoch) {
        // Only null is replaced by the default; any other string goes to DateUtils as it is.
        if (timezoneJavaId == null) {
            timezoneJavaId = EST_TIMEZONE;
        }

        return DateUtils.getTimeByTimezone(epoch, DateUtils.getTimezoneFullDateFormat(timezoneJavaId));
    }

    public String getTimeByTimezoneGmt(int timezoneId, long epoch) {
        TimeZoneData timeZoneData = getTimeZoneById(timezoneId);
        if (timeZoneData != null)
            return DateUtils.getTimeByTimezone(epoch, DateUtils.getTimezoneTimeFormatGmt(timeZoneData.getTimeZoneJavaId()));
        else return DateUtils.getTimeByTimezone(epoch, DateUtils.getTimezoneTimeFormatGmt(EST_TIMEZONE));
    }

    public String getDateByTimezone(int timezoneId, long epoch) {
        TimeZoneData timeZoneData = getTimeZoneById(timezoneId);
        if (timeZoneData != null)
            return DateUtils.getDateByTimezone(epoch, DateUtils.getTimezoneDateFormat(timeZoneData.getTimeZoneJavaId()));
        else return DateUtils.getDateByTimezone(epoch, DateUtils.getTimezoneDateFormat(EST_TIMEZONE));
    }

    public TimeZone getTimeZone(int timezoneId) {
        TimeZoneData timeZoneData = getTimeZoneById(timezoneId);
        if (timeZoneData != null)
            return TimeZone.getTimeZone(timeZoneData.getTimeZoneJavaId());
        else return TimeZone.getTimeZone(EST_TIMEZONE);
    }

    public String getDatDayMonthFormat(int timezoneId, long epoch) {
        TimeZoneData timeZoneData = getTimeZoneById(timezoneId);
        if (timeZoneData != null)
            return DateUtils.getDateByTimezone(epoch, DateUtils.getTimezoneDateDayMonthFormat(timeZoneData.getTimeZoneJavaId()));
        else return DateUtils.getDateByTimezone(epoch, DateUtils.getTimezoneDateDayMonthFormat(EST_TIMEZONE));
    }

    @Nullable
    public TimeZoneData getTimeZoneById(int timezoneId) {
        // Linear scan, so the first call may trigger the load from preferences; returns the first
        // entry whose id is numerically equal.
        for (TimeZoneData data : getTimeZones()) {
            if (data.getId().intValue() == timezoneId) {
                return data;
            }
        }
        return null;
    }

    public void clear() {
        // Removes the stored list from preferences only; the in-memory cache keeps what it already
        // holds.
        sharedPreferences.edit().clear().apply();
    }
}
