/*
 * Holds one scheduled store visit as epoch-millisecond start and end times plus store and
 * event-type details. Instances come from a ScheduledEvent, a Store, or SOAP responses read by the
 * two static factories. The date-based end setter and both clock-based setters read startTime, so
 * the start must be set before the end. Visits order by start time and match a millisecond range
 * through matchesQuery(Object). The no-argument matchesQuery checks whether the visit falls on
 * today in its store's time zone.
 */
package com.syvitor.model;

import android.content.Context;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.datastore.DataStore;
import com.syvitor.manager.ScheduledEvent;
import com.syvitor.repository.RepositoryItem;
import com.syvitor.service.ServiceValueParser;
import com.syvitor.ui.calendar.CalendarFragment;
import com.syvitor.utils.DateUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ksoap2.serialization.SoapObject;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

import timber.log.Timber;

public class Visit extends RepositoryItem<Visit> {
    public int visitId;
    public int storeId;
    public String storeName;
    public String storeNickname;
    public String eventType;
    /**
     * Epoch milliseconds; compareTo, both matchesQuery methods and every end setter that takes
     * date or clock parts read this value.
     */
    public long startTime;
    public long endTime;
    public String note;
    public String description;
    public long deviceCalendarId;
    public int eventTypeId;
    public String visitTitle;
    /**
     * Set to 1 by the ScheduledEvent constructor, and parsed from the service's isActive text
     * elsewhere.
     */
    public int status;
    public String timeZoneId;

    public Visit() {
        super();
    }

    public Visit(ScheduledEvent ev) {
        this.visitId = ev.getId();
        this.deviceCalendarId = Long.valueOf(CalendarFragment.getDefaultCalendarId(SyviTorApplication.getInstance()));
        this.storeId = ev.getStoreId();
        // Falls back to the nickname, so storeName is non-null whenever the event supplies either
        // value.
        this.storeName = ev.getStoreName() != null ? ev.getStoreName() : ev.getStoreNickname();
        // Built before storeNickname is assigned, so getDisplayName still sees a null nickname
        // here and the title uses storeName; moving the nickname line above this would change the
        // title.
        this.visitTitle = getDisplayName() + "- MI Visit ID:" + this.visitId;
        this.storeNickname = ev.getStoreNickname();
        this.eventTypeId = ev.getStoreVisitEventTypeId();
        this.eventType = ev.getStoreVisitEventType();
        this.startTime = ev.getStartTime();
        this.endTime = ev.getEndTime();
        this.status = 1;
        this.description = ev.getNotes();
        this.note = ev.getNotes();
    }

    public Visit(Store store) {
        this.storeId = store.id;
        this.storeName = store.name;
        this.storeNickname = store.certifiedNickName;
    }

    @Override
    public int getId() {
        return visitId;
    }

    public String getDisplayName() {
        // The nickname wins only when the permission flag is on and the trimmed nickname has at
        // least two characters; a nickname of " A " trims to one character and falls back to
        // storeName.
        if (Session.PERMISSION_VIEW_STORE_NICKNAME_FLAG && storeNickname != null && storeNickname.trim().length() > 1) {
            return storeNickname;
        }

        return storeName;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public String getDetail() {
        return eventType + "  /  " + storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getEventType() {
        return eventType;
    }

    /**
     * Returns a new Timestamp on each call, so changing it does not change startTime.
     */
    public Timestamp getStartTime() {
        return new Timestamp(startTime);
    }

    public Timestamp getEndTime() {
        return new Timestamp(endTime);
    }

    /**
     * Timestamp keeps java.util.Date conventions: the year counts from 1900 and month 0 is
     * January. The clock time of the current startTime is kept.
     */
    public void setStartTime(int year, int month, int date) {
        Timestamp st = new Timestamp(startTime);

        st.setYear(year);
        st.setMonth(month);
        st.setDate(date);

        startTime = st.getTime();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartTime(int hourOfDay, int minute, TimeZone rsTimeZone) {
        // Also replaces the process-wide default time zone, which affects every later Calendar,
        // SimpleDateFormat or Timestamp call that relies on the default.
        TimeZone.setDefault(rsTimeZone);
        Calendar cal = Calendar.getInstance(rsTimeZone);
        // Starts from the current startTime, so the day in rsTimeZone is kept and only hour and
        // minute change; seconds and milliseconds carry over.
        cal.setTimeInMillis(startTime);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);

        startTime = cal.getTimeInMillis();
    }

    /**
     * Copies the start's clock time onto the given date and adds one hour, so a start at 09:30
     * gives an end at 10:30 on the chosen day.
     */
    public void setEndTime(int year, int month, int date) {
        Timestamp st = new Timestamp(startTime);

        st.setYear(year);
        st.setMonth(month);
        st.setDate(date);
        st.setHours(st.getHours() + 1);

        endTime = st.getTime();
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEndTime(int hourOfDay, int minute, TimeZone rsTimeZone) {
        Calendar cal = Calendar.getInstance(rsTimeZone);
        // Reads startTime rather than endTime, so the end lands on the start's day in rsTimeZone;
        // an end clock earlier than the start clock gives an end before the start.
        cal.setTimeInMillis(startTime);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);

        endTime = cal.getTimeInMillis();
    }

    @Override
    public int compareTo(Visit o) {
        // Orders ascending by start time; comparing directly avoids narrowing a long difference to
        // int, which could overflow.
        if (this.startTime == o.startTime)
            return 0;
        else if (this.startTime > o.startTime)
            return 1;
        else
            return -1;
    }

    @Override
    public boolean matchesQuery(Object query) {
        // The query must be a long array of at least two elements holding an inclusive range; with
        // a range of 1000 to 2000, a start of 2000 matches and 2001 does not.
        long[] args = (long[]) query;
        long rangeStart = args[0];
        long rangeEnd = args[1];
        return startTime >= rangeStart && startTime <= rangeEnd;
    }

    public boolean matchesQuery() {
        DataStore dataStore = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);
        com.syvitor.datastore.model.Store storeDb = dataStore.getStoreDao().getStore(this.storeId);
        ZonedDateTime startDate;
        ZoneId toZone;

        // The store is looked up in the current user's local data store; a visit whose store is
        // not stored there never matches.
        if (storeDb != null) {
            TimeZone storeTimeZone = dataStore.getTimeZoneDao().getTimeZone(storeDb.getTimeZoneId());

            // Converts the start instant to the store's zone and cuts it to midnight, so the day
            // tested is the store's local day rather than the device's.
            startDate = ZonedDateTime.ofInstant(
                    Instant.ofEpochMilli(startTime),
                    ZoneId.of(storeTimeZone.getID())
            ).truncatedTo(ChronoUnit.DAYS);

            return DateUtils.isToday(startDate);
        }

        return false;
    }


    @Override
    public SimpleMap toSimpleHashMap(Context context) {
        SimpleMap map = new SimpleMap();

        // The title carries the raw epoch milliseconds as decimal text, so display code must
        // format it itself.
        map.put("title", String.valueOf(startTime));
        map.put("details", getDetail());

        return map;
    }

    /**
     * Returns a list of Visit objects based on the given SOAP response
     *
     * @param soapResponse SOAP response.
     * @return A list of Visit objects.
     */
    public static List<Visit> parseList(SoapObject soapResponse) {
        // Each field is a parallel array read by the same index, so every array must be at least
        // as long as the id array it is walked with.
        Integer[] storeVisitId = ServiceValueParser.readIntegerList(soapResponse, "storeVisitIds");
        Integer[] storeId = ServiceValueParser.readIntegerList(soapResponse, "storeIds");
        String[] storeName = ServiceValueParser.readStringList(soapResponse, "storeNames");
        String[] storeCertifiedNickname = ServiceValueParser.readStringList(soapResponse, "certifiedStoreNicknames");
        String[] storeNickname = ServiceValueParser.readStringList(soapResponse, "storeNicknames");
        String[] eventType = ServiceValueParser.readStringList(soapResponse, "storeVisitEventTypes");
        String[] eventTypeName = ServiceValueParser.readStringList(soapResponse, "eventtypes");
        Long[] startTime = ServiceValueParser.readLongList(soapResponse, "storeVisitStartDateTimeInMilliSeconds");
        Long[] endTime = ServiceValueParser.readLongList(soapResponse, "storeVisitEndDateTimeInMilliSeconds");
        String[] status = ServiceValueParser.readStringList(soapResponse, "isActive");
        String[] note = ServiceValueParser.readStringList(soapResponse, "notes");

        List<Visit> ret = new ArrayList<>();
        Visit visit;
        // Used only to format start times for the debug log.
        SimpleDateFormat adf = new SimpleDateFormat("HH:mm, dd MM yyyy", Locale.getDefault());

        // There are two response shapes. With visit ids, each entry is a full visit; without them,
        // entries are per store and only store, event type and start are filled.
        if (storeVisitId != null) {
            for (int i = 0; storeVisitId != null && i < storeVisitId.length; i++) {
                // An id of -1 marks an entry to skip.
                if (storeVisitId[i] != -1) {
                    visit = new Visit();
                    visit.visitId = storeVisitId[i];
                    visit.storeId = storeId[i];
                    visit.storeName = storeName[i];
                    // This branch takes the nickname from the certified list, while the store-only
                    // branch uses the plain nickname list.
                    visit.storeNickname = storeCertifiedNickname[i];
                    visit.eventType = eventType[i];
                    visit.startTime = startTime[i];
                    visit.endTime = endTime[i];
                    visit.note = note[i];
                    // isActive arrives as text and must hold an integer; otherwise parseInt throws
                    // and the whole parse fails.
                    visit.status = Integer.parseInt(status[i]);

                    Timber.tag("Visit").d(
                            visit.getDisplayName() + " - " + visit.status + "-- " + adf.format(visit.startTime));
                    ret.add(visit);
                }
            }
        } else {
            for (int i = 0; storeId != null && i < storeId.length; i++) {
                // Only positive store ids produce entries; visitId, endTime and note keep their
                // defaults and status logs as 0.
                if (storeId[i] > 0) {
                    visit = new Visit();
                    visit.storeId = storeId[i];
                    visit.storeName = storeName[i];
                    visit.storeNickname = storeNickname[i];
                    visit.eventType = eventTypeName[i];
                    visit.startTime = startTime[i];

                    Timber.tag("Visit").d(
                            visit.getDisplayName() + " - " + visit.status + "-- " + adf.format(visit.startTime));

                    ret.add(visit);
                }
            }
        }

        return ret;
    }

    public static Visit parseVisitDetails(SoapObject soapResponse, final long deviceCalendarId, final int visitId) {
        Visit visit = new Visit();

        // Fields are filled in order and the first failure silently ends the block. A bad isActive
        // value leaves event type, notes and store names null while the times are already set;
        // callers always get a Visit back.
        try {
            visit.deviceCalendarId = deviceCalendarId;
            visit.visitId = visitId;
            visit.startTime = Long.parseLong(ServiceValueParser.readString(soapResponse, "startTimeInMilliInUTC"));

            visit.endTime = Long.parseLong(ServiceValueParser.readString(soapResponse, "endTimeInMilliInUTC"));
            visit.status = Integer.parseInt(ServiceValueParser.readString(soapResponse, "isActive"));
            visit.eventType = ServiceValueParser.readString(soapResponse, "storeVisitEventType");
            visit.eventTypeId = Integer.parseInt(ServiceValueParser.readString(soapResponse, "storeVisitEventTypeId"));
            visit.note = ServiceValueParser.readString(soapResponse, "notes");

            // store info
            visit.storeName = ServiceValueParser.readString(soapResponse, "storeName");
            visit.storeNickname = ServiceValueParser.readString(soapResponse, "certifiedStoreNickname");
        } catch (Exception ignored) {
        }

        return visit;
    }
}
