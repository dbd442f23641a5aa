/*
 * Persists a single scheduled visit in the "SCHEDULED_VISIT" preferences file, one key per field,
 * so each save overwrites the previous visit. Reads build a fresh Visit and fall back to its
 * default field values for any key not present, which is what a read returns after clear.
 */
package com.syvitor.datastore.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.model.Visit;

import timber.log.Timber;

public class ScheduledVisitDao {

  SharedPreferences sharedPreferences;

  public ScheduledVisitDao() {
    sharedPreferences =
        SyviTorApplication.getInstance().getSharedPreferences("SCHEDULED_VISIT", Context.MODE_PRIVATE);
  }

  public void saveScheduledVisit(Visit visit) {
    Timber.tag("GREEN_CHECKMARK").d("ScheduledVisitDao save visit: visitId = " + visit.visitId);
    SharedPreferences.Editor e = sharedPreferences.edit();

    // Key names must match those read in getScheduledVisit exactly; the keys "storeNickName" and
    // "timezoneId" differ in case from their fields.
    e.putInt("visitId",visit.visitId);
    e.putLong("deviceCalendarId",visit.deviceCalendarId);
    e.putInt("storeId",visit.storeId);
    e.putString("storeName",visit.storeName);
    e.putString("visitTitle",visit.visitTitle);
    e.putString("storeNickName",visit.storeNickname);
    e.putInt("eventTypeId", visit.eventTypeId);
    e.putString("eventType", visit.eventType);
    e.putLong("startTime", visit.startTime);
    e.putLong("endTime", visit.endTime);
    e.putInt("status", visit.status);
    e.putString("description", visit.description);
    e.putString("note",visit.note);
    e.putString("timezoneId",visit.timeZoneId);

    // apply updates the in-memory preferences at once and writes to disk in the background, so a
    // read right after sees the new values.
    e.apply();
  }

  /**
   * Reads the stored visit, changes only its id and writes every field back; if nothing was
   * stored, the defaults of a new Visit are saved with this id.
   */
  public void saveVisitId(int id) {

    Visit visit = getScheduledVisit();
    visit.visitId = id;
    saveScheduledVisit(visit);
  }

  public Visit getScheduledVisit(){
    Visit returnVisit = new Visit();

    returnVisit.visitId = sharedPreferences.getInt("visitId", returnVisit.visitId);
    returnVisit.deviceCalendarId = sharedPreferences.getLong("deviceCalendarId", returnVisit.deviceCalendarId);
    returnVisit.storeId = sharedPreferences.getInt("storeId", returnVisit.storeId);
    returnVisit.storeName = sharedPreferences.getString("storeName", returnVisit.storeName);
    returnVisit.visitTitle = sharedPreferences.getString("visitTitle", returnVisit.visitTitle);
    returnVisit.storeNickname = sharedPreferences.getString("storeNickName", returnVisit.storeNickname);
    returnVisit.eventTypeId = sharedPreferences.getInt("eventTypeId", returnVisit.eventTypeId);
    returnVisit.eventType = sharedPreferences.getString("eventType", returnVisit.eventType);
    returnVisit.startTime = sharedPreferences.getLong("startTime", returnVisit.startTime);
    returnVisit.endTime = sharedPreferences.getLong("endTime", returnVisit.endTime);
    returnVisit.status = sharedPreferences.getInt("status", returnVisit.status);
    returnVisit.description = sharedPreferences.getString("description", returnVisit.description);
    returnVisit.note = sharedPreferences.getString("note", returnVisit.note);
    returnVisit.timeZoneId = sharedPreferences.getString("timezoneId", returnVisit.timeZoneId);

    Timber.tag("GREEN_CHECKMARK").d("ScheduledVisitDao Get visit: visitId = " + returnVisit.visitId);
    return returnVisit;
  }

  public void clear() {
    sharedPreferences.edit().clear().apply();
  }

}
