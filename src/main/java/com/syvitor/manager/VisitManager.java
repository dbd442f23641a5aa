package com.syvitor.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.collection.ArrayMap;

import com.syvitor.R;
import com.syvitor.calendar.CalendarHelper;
import com.syvitor.calendar.DeviceCalendar;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.EventType;
import com.syvitor.datastore.model.Store;
import com.syvitor.model.Visit;
import com.syvitor.model.form.FormKey;
import com.syvitor.service.ServiceException;
import com.syvitor.ui.calendar.CalendarFragment;
import com.syvitor.utils.DateUtils;
import com.syvitor.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import timber.log.Timber;

/**
 * Relies on AbstractManager for dataStorage, context and getContext(); every task passes this
 * manager and a task id to AbstractTask.
 */
public class VisitManager extends AbstractManager {

  /**
   * Used as the Timber tag only in getVisitListAsync; the other methods log under literal tags
   * such as "VISITS".
   */
  protected static final String TAG = "VisitManager";

  public VisitManager(Context context) {
    super(context);
  }

  /**
   * The synchronized modifier only serializes starting tasks on this manager; the request itself
   * runs later on the task's background thread.
   */
  public synchronized void addVisitAsync(final Visit visit, final int selectedUserGroupId) {
    Timber.tag("GREEN_CHECKMARK").d("Schedule event api call");
    new AbstractTask<Void, Response>(this, ADD_VISIT) {

      @Override protected Response doInBackground(Void... arg0) {

        Timber.tag("VISITS").d("doInBackground() called with: arg0 = [" + arg0 + "]");
        try {
          // Cancellation is checked only before the request; once the POST is sent, the task runs
          // through to the end.
          if (isCancelled()) {
            return new Response(false);
          }
          long orgId = SyviTorApplication.getInstance().getSession().orgId;

          // Keys become the JSON body's field names; a selectedUserGroupId of zero or less leaves
          // out "groupId" entirely rather than sending it.
          Map<String, Object> params = new ArrayMap<>();
          params.put("startTime", visit.startTime);
          params.put("endTime", visit.endTime);

          if (selectedUserGroupId > 0) {
            params.put("groupId", selectedUserGroupId);
          }

          params.put("storeId", visit.storeId);
          params.put("storeVisitEventTypeId", visit.eventTypeId);

          params.put("notes", visit.note);

          final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
          RequestBody body =
              RequestBody.create(JSON, new JSONObject(params).toString());

          // execute() blocks this background thread until the server answers, so the status can be
          // checked inline.
          retrofit2.Response<Map<String, String>> response =
              NetworkUtils.getRetrofitInstance()
                  .create(ScheduledVisitController.class)
                  .createScheduledVisit(orgId, body)
                  .execute();
          // Any 2xx status counts as success here, while the update, delete and list calls below
          // accept only 200.
          if (response.code() >= 200 && response.code() <= 299) {
            Timber.tag("GREEN_CHECKMARK").d("Schedule event success response");
            Map<String, String> visitResponse = response.body();
            // The new id comes back as a string under "scheduledVisitId"; a missing key or empty
            // body throws, and the catch below turns that into a Response carrying the exception.
            visit.visitId = Integer.valueOf(visitResponse.get("scheduledVisitId"));
            // Saved to the scheduled-visit DAO before the device event is added; the private
            // addVisit variant skips this step.
            dataStorage.getScheduledVisitDao().saveScheduledVisit(visit);

            DeviceCalendar calendar = new DeviceCalendar();
            calendar.addEvent(getContext(), visit);
            return new Response(true);
          } else {
            Timber.tag("GREEN_CHECKMARK").d("Schedule event error response");
            // 401 is kept apart with its own code so callers can tell an authorization failure
            // from a generic network error.
            if (response.code() == 401) {
              return new Response(new ServiceException("401 error", 401));
            } else {
              return new Response(new ServiceException(context, R.string.error_network));
            }
          }
        } catch (Exception e) {
          return new Response(e);
        }
      }
    }.execute();
  }

  /**
   * Sends the same create request as addVisitAsync but announces the created visit on the EventBus
   * instead of storing it; verifyScheduleAsync calls it when no visit exists for the store today.
   */
  private synchronized void addVisit(final Visit visit, final int selectedUserGroupId) {
    new AbstractTask<Void, Response>(this, ADD_VISIT) {

      @Override protected Response doInBackground(Void... arg0) {

        Timber.tag("VISITS").d("doInBackground() called with: arg0 = [" + arg0 + "]");
        try {
          if (isCancelled()) {
            return new Response(false);
          }
          long orgId = SyviTorApplication.getInstance().getSession().orgId;

          Map<String, Object> params = new ArrayMap<>();
          params.put("startTime", visit.startTime);
          params.put("endTime", visit.endTime);

          if (selectedUserGroupId > 0) {
            params.put("groupId", selectedUserGroupId);
          }

          params.put("storeId", visit.storeId);
          params.put("storeVisitEventTypeId", visit.eventTypeId);

          params.put("notes", visit.note);

          final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
          RequestBody body =
              RequestBody.create(JSON, new JSONObject(params).toString());

          retrofit2.Response<Map<String, String>> response =
              NetworkUtils.getRetrofitInstance()
                  .create(ScheduledVisitController.class)
                  .createScheduledVisit(orgId, body)
                  .execute();
          if (response.code() >= 200 && response.code() <= 299) {
            Map<String, String> visitResponse = response.body();
            visit.visitId = Integer.valueOf(visitResponse.get("scheduledVisitId"));

            DeviceCalendar calendar = new DeviceCalendar();
            calendar.addEvent(getContext(), visit);
            // Subscribers receive the visit with visitId already set from the server reply.
            EventBus.getDefault().post(visit);
          } else {
            if (response.code() == 401) {
              return new Response(new ServiceException("401 error", 401));
            } else {
              return new Response(new ServiceException(context, R.string.error_network));
            }
          }
        } catch (Exception e) {
          return new Response(e);
        }
        // Reached only after a successful create, so this task yields null instead of a Response
        // and the visit travels through the EventBus post above.
        return null;
      }
    }.execute();
  }

  /**
   * Fetches one scheduled entry and returns it as a Visit, carrying along the deviceCalendarId the
   * caller passes in.
   */
  public synchronized void getVisitDetailsAsync (final int visitId, final long deviceCalendarId) {

    new AbstractTask<Void, Response>(this, GET_VISIT_DETAILS) {

      // Field of the anonymous task, replaced by the Visit built from the server entry on success.
      private Visit visit = new Visit();

      @Override protected Response doInBackground(Void... params) {
        try {
          retrofit2.Response<ScheduledEvent> response =
              NetworkUtils.getRetrofitInstance()
                  .create(ScheduledVisitController.class)
                  .getScheduledVisitEntryById(
                      SyviTorApplication.getInstance().getSession().orgId, visitId)
                  .execute();
          if (response.code() == 200) {
            ScheduledEvent searchItem = response.body();
            visit = new Visit(searchItem);
            // The server entry is turned into a Visit first; the caller's device calendar id is
            // then copied in so the result stays linked to its device event.
            visit.deviceCalendarId = deviceCalendarId;

            // Checked after the request has completed, so a cancelled task still makes the call
            // but reports Response(false) instead of the visit.
            if (isCancelled()) {
              return new Response(false);
            }
            return new Response(visit);
          } else if (response.code() == 401) {
            return new Response(new ServiceException("401 error", 401));
          } else {
            return new Response(new ServiceException(context, R.string.error_network));
          }
        } catch (Exception e) {
          return new Response(e);
        }
      }
    }.execute();
  }

  /**
   * Sends the visit's times, store, event type and notes to the server, then updates the device
   * event only if the server returned 200.
   */
  public synchronized void updateVisitDetailsAsync (final Visit visit) {

    new AbstractTask<Void, Response>(this, UPDATE_VISIT) {

      @Override protected Response doInBackground(Void... params) {
        try {
          long orgId = SyviTorApplication.getInstance().getSession().orgId;

          Map<String, Object> paramsMap = new ArrayMap<>();
          paramsMap.put("startTime", visit.startTime);
          paramsMap.put("endTime", visit.endTime);

          // Unlike the create calls, groupId is always sent here, read from the selected group in
          // the session user's DataStore even when it is zero or less.
          int groupId = DataStore.getInstance(
              SyviTorApplication.getInstance().getSession().userId).getGroupDao()
              .getSelectedGroup();
          paramsMap.put("groupId", groupId);

          paramsMap.put("storeId", visit.storeId);
          paramsMap.put("storeVisitEventTypeId", visit.eventTypeId);

          paramsMap.put("notes", visit.note);

          final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
          RequestBody paramsJson =
              RequestBody.create(JSON, new JSONObject(paramsMap).toString());

          retrofit2.Response<Void> response =
              NetworkUtils.getRetrofitInstance()
                  .create(ScheduledVisitController.class)
                  .updateScheduledVisit(orgId, visit.getId(), paramsJson)
                  .execute();
          // Only 200 is success; 400 maps to the visit_submitted_error string, 401 to a coded 401
          // exception, and any other status to the network error.
          if (response.code() != 200) {
            if (response.code() == 401) {
              return new Response(new ServiceException("401 error", 401));
            } else if (response.code() == 400) {
              return new Response(new ServiceException(context, R.string.visit_submitted_error));
            } else {
              return new Response(new ServiceException(context, R.string.error_network));
            }
          }
        } catch (Exception e) {
          return new Response(e);
        }
        // Reached only after a 200 response, so the device calendar is touched only when the
        // server accepted the update and the task is still live.
        if (isCancelled()) {
          return new Response(false);
        }

        DeviceCalendar calendar = new DeviceCalendar();
        calendar.updateEvent(context, visit);

        return new Response(true);
      }
    }.execute();
  }

  /**
   * Deletes the entry on the server, then removes its local traces in order: the device event, the
   * scheduled-visit DAO contents, the saved form preferences and the matching FormKey.
   */
  public synchronized void deleteStoreVisit (final Visit visit) {
    new AbstractTask<Void, Response>(this, DELETE_VISIT) {

      @Override protected Response doInBackground(Void... params) {

        try {

          long orgId = SyviTorApplication.getInstance().getSession().orgId;
          retrofit2.Response<Void> response =
              NetworkUtils.getRetrofitInstance()
                  .create(ScheduledVisitController.class)
                  .deleteScheduledVisitEntry(orgId, visit.getId())
                  .execute();

          // Same status mapping as the update call; on any failure none of the local cleanup below
          // runs.
          if (response.code() != 200) {
            if (response.code() == 401) {
              return new Response(new ServiceException("401 error", 401));
            } else if (response.code() == 400) {
              return new Response(new ServiceException(context, R.string.visit_submitted_error));
            } else {
              return new Response(new ServiceException(context, R.string.error_network));
            }
          }
        } catch (Exception e) {
          return new Response(e);
        }

        if (isCancelled()) {
          return new Response(false);
        }

        DeviceCalendar calendar = new DeviceCalendar();
        // The device event is addressed by its calendar id turned into a string, not by the server
        // visit id.
        calendar.deleteVisit(context, visit.deviceCalendarId + "");

        dataStorage.getScheduledVisitDao().clear();

        // Stored form keys begin with the visit id, followed by '|'
        SharedPreferences sharedPreferences =
            SyviTorApplication.getInstance().getSharedPreferences("EVENT_FORMS",
                Context.MODE_PRIVATE);
        // The comparison is on the prefix's integer value, so a key "42|abc" is removed when
        // visit.getId() is 42.
        Map<String, ?> formsMap = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : formsMap.entrySet()) {

          String eventIdString = entry.getKey().split("\\|")[0];
          int eventId = Integer.parseInt(eventIdString);
          if (visit.getId() == eventId) {
            sharedPreferences.edit().remove(entry.getKey()).apply();
            Timber.tag("EVENT_FORMS").d("doInBackground: removed " + entry.getKey());
          }
        }

        // Form keys are looked up by the store id cast to int and then narrowed by visitId; the
        // loop does not break, so if several keys match, the last one in the list is removed and
        // the others stay.
        List<FormKey> formKeys =
            SyviTorApplication.getInstance().getFormManager().getFormKeysForVisit((int)visit.storeId);
        FormKey form = null;
        if (formKeys != null && !formKeys.isEmpty()) {
          for (FormKey frm : formKeys) {
            if (frm.getVisitId() == visit.visitId) {
              form = frm;
            }
          }
          if (form != null) {
            SyviTorApplication.getInstance().getFormManager().removeForm((int)visit.storeId, form.getFormId());
          }
        }

        return new Response(true);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * The caller's taskId tags the task, so the same loader can report to different callers.
   */
  public synchronized void getTodaysScheduleAsync (final int groupId,
      final int taskId) {
    new AbstractTask<Void, Response>(this, taskId) {

      @Override protected synchronized Response doInBackground(Void... params) {
        int userId = SyviTorApplication.getInstance().getSession().userId;
        Timber.tag("VISITS").d("doInBackground() called with: params = [" + params + "]");
        List<Visit> visits = new ArrayList<>();
        long orgId = SyviTorApplication.getInstance().getSession().orgId;
        // Pages are requested 100 rows at a time, with offset as the start index.
        int limit = 100;
        int offset = 0;
        // Starting totalCount at 1 guarantees the do-while sends at least one request; with 250
        // total rows the pages start at 0, 100 and 200, and the loop ends when offset reaches 300.
        int totalCount = 1;
        Long searchGroupId = null;
        // A groupId of zero or less stays null, and Retrofit leaves out null query parameters, so
        // the request is then not filtered by group.
        if (groupId > 0) searchGroupId = groupId * 1L;

        try {

          do {

            // The window runs from one day before now to one day after, formatted as yyyy-MM-dd
            // through DateUtils, and is recomputed for every page.
            Instant todayInstant = Instant.now();
            Instant startInstant = todayInstant.minus(1, ChronoUnit.DAYS);
            Instant endInstant = todayInstant.plus(1, ChronoUnit.DAYS);

            String startDate = DateUtils.getTimezoneDateFromUTC(startInstant.toEpochMilli(), null, "yyyy-MM-dd");
            String endDate = DateUtils.getTimezoneDateFromUTC(endInstant.toEpochMilli(), null, "yyyy-MM-dd");

            retrofit2.Response<ScheduledEventResponse> response =
                NetworkUtils.getRetrofitInstance()
                    .create(ScheduledVisitController.class)
                    .getScheduledVisitEntryList(orgId, searchGroupId, false, null, null, offset,
                        limit, startDate, endDate)
                    .execute();

            if (response.code() == 401) {
              return new Response(new ServiceException("401 error", 401));
            } else if (response.code() == 200) {
              ScheduledEventResponse visitResponse = response.body();
              // Offset advances before the cancellation check, but a cancelled task returns right
              // away anyway.
              totalCount = visitResponse.getTotalRowCount();
              offset = offset + limit;

              // A cancelled task yields null here, not the Response(false) that the single-visit
              // methods return.
              if (isCancelled()) {
                Timber.tag("VISITS").d("doInBackground() called with: canceled = []");
                return null;
              }

              // Make Visits
              Calendar today = Calendar.getInstance();
              long todayStartMillis =
                  CalendarHelper.toDateTimestamp(today).getTime();
              Calendar tomorrow = CalendarHelper.addDays(today, 1);
              long tomorrowStartMillis =
                  CalendarHelper.toDateTimestamp(tomorrow).getTime();

              for (ScheduledEvent searchItem : visitResponse.getList()) {
                Visit visit = new Visit(searchItem);
                // Only this loader filters entries through matchesQuery(); the other list loaders
                // keep every entry.
                if (!visit.matchesQuery()) continue;
                visits.add(visit);
              }
              // If another user has signed in while pages were loading, everything loaded so far
              // is discarded and the task yields null.
              if (userId != SyviTorApplication.getInstance().getSession().userId) {
                return null;
              }
            } else {
              return new Response(new ServiceException(context, R.string.error_network));
            }
          } while (totalCount > offset);
          Timber.tag("VISITS").d("doInBackground() called with: visits after call = ["
              + visits.size()
              + "]");
          return new Response(visits);
        } catch (Exception e) {
          Timber.tag("VISITS").e("doInBackground: " + e.getMessage());
          e.printStackTrace();
          return new Response(e);

        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Loads every visit in the visible range, stores them locally, then reconciles the device
   * calendar for one month chosen from the range's start.
   */
  public synchronized void getVisitListAsync (final Calendar visibleStartDate,
      final Calendar visibleEndDate) {
    new AbstractTask<Void, Response>(this, GET_VISIT_LIST) {
      @Override protected Response doInBackground(Void... params) {
        int userId = SyviTorApplication.getInstance().getSession().userId;

        // Use the first month that starts inside the visible range
        Calendar firstDayOfMonthCalendar = visibleStartDate;
        int month = firstDayOfMonthCalendar.get(Calendar.MONTH);
        int year = firstDayOfMonthCalendar.get(Calendar.YEAR);
        // A range that starts after day 1 moves to the next month: a start on day 26 of MARCH
        // gives APRIL, one in DECEMBER gives JANUARY of the following year, and a start on day 1
        // keeps its own month.
        if (firstDayOfMonthCalendar.get(Calendar.DAY_OF_MONTH) > 1) {
          if (month == Calendar.DECEMBER) {
            month = Calendar.JANUARY;
            year++;
          } else {
            month++;
          }
        }

        // Calendar months are zero-based; the value is raised to 1–12 here and lowered again when
        // the month window is built.
        month = month + 1;

        List<Visit> visits = new ArrayList<>();

        // This loader asks for all of the user's events, while the other list calls pass false.
        Boolean retrieveAllMyEvents = true;
        long orgId = SyviTorApplication.getInstance().getSession().orgId;
        int limit = 100;
        int offset = 0;
        int totalCount = 1;
        // The selected group is boxed to Long, and any value of zero or less becomes null, which
        // sends the request to the endpoint without a group filter.
        Long searchGroupId = dataStorage.getGroupDao().getSelectedGroup() * 1l;
        if (searchGroupId <= 0) searchGroupId = null;

        try {
          do {
            Call<ScheduledEventResponse> loadVisits;
            // Dates are formatted in the device's default time zone from the caller's visible
            // range, unlike getTodaysScheduleAsync, which goes through DateUtils.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String startDate = sdf.format(visibleStartDate.getTime());
            String endDate = sdf.format(visibleEndDate.getTime());

            if (searchGroupId == null) {
              loadVisits =
                  NetworkUtils.getRetrofitInstance()
                      .create(ScheduledVisitController.class)
                      .getAllScheduledVisitEntryList(orgId, retrieveAllMyEvents, null, null,
                          offset, limit, startDate, endDate);
            } else {
              loadVisits =
                  NetworkUtils.getRetrofitInstance()
                      .create(ScheduledVisitController.class)
                      .getScheduledVisitEntryList(orgId, searchGroupId, retrieveAllMyEvents, null, null,
                          offset, limit,startDate, endDate);
            }

            retrofit2.Response<ScheduledEventResponse> response = loadVisits.execute();
            if (response.code() == 401) {
              return new Response(new ServiceException("401 error", 401));
            } else if (response.code() == 200) {
              ScheduledEventResponse visitResponse = response.body();
              totalCount = visitResponse.getTotalRowCount();
              offset += limit;
              for (ScheduledEvent searchItem : visitResponse.getList()) {
                Visit visit = new Visit(searchItem);
                visits.add(visit);
              }
              // A change of session user mid-load drops the results before anything is written
              // locally.
              if (userId != SyviTorApplication.getInstance().getSession().userId) {
                return null;
              }
            } else {
              return new Response(new ServiceException(context, R.string.error_network));
            }
          } while (totalCount > offset);
          // Results go to the visitsRepository held by context and to the user's visit DAO; the
          // same repository is passed to getEvents below.
          context.visitsRepository.putItems(visits);
          DataStore.getInstance(userId).getVisitDao().updateItems(visits);

          Calendar startDate = Calendar.getInstance();
          // The window starts on day 1 at 00:01 of the chosen month; set() leaves seconds and
          // milliseconds at the current time's values.
          startDate.set(year, month - 1, 1, 0, 1);
          Calendar endDate = Calendar.getInstance();
          // The last day comes from startDate, which already holds the chosen month, so a 30-day
          // month ends on day 30 at 23:59.
          endDate.set(year, month - 1, startDate.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59);

          DeviceCalendar calendar = new DeviceCalendar();
          Timber.tag(TAG).d("doInBackground() called with: params = [" + startDate + " , " + endDate + "]");
          // Device events are read from the default calendar that CalendarFragment reports for
          // this context.
          List<Visit> deviceEvents = calendar.
              getEvents(getContext(), startDate, endDate, CalendarFragment.getDefaultCalendarId(getContext()), context.visitsRepository);

          Timber.tag(TAG).d("doInBackground() called with: params = [" + deviceEvents.size() + " , " + visits.size() + "]");
          // Sync the device calendar with the loaded visits; leftover device events are deleted
          for (int i = 0; i < visits.size(); i++) {
            Visit visit = visits.get(i);
            // Visits with status 0 are skipped, so a device event matching only such a visit stays
            // in deviceEvents and is deleted by the final loop.
            if (visit.status != 0) {
              boolean found = false;

              int j;
              for (j = 0; j < deviceEvents.size(); j++) {
                Visit deviceEvent = deviceEvents.get(j);
                // A device event belongs to a visit when the id read from its title is the visit's
                // id. The first matching event wins.
                if (deviceEvent.visitId == visit.visitId) {
                  found = true;

                  // The store id is copied and the event written once, then written a second time
                  // below only if the times or title differ.
                  deviceEvent.storeId = visit.storeId;

                  calendar.updateEvent(getContext(), deviceEvent);
                  boolean modified = false;
                  // Times are compared as exact values; any difference is copied from the server
                  // visit and marks the event for rewriting.
                  if (deviceEvent.startTime != visit.startTime) {
                    deviceEvent.startTime = visit.startTime;
                    modified = true;
                  }
                  if (deviceEvent.endTime != visit.endTime) {
                    deviceEvent.endTime = visit.endTime;
                    modified = true;
                  }
                  deviceEvent.storeName = visit.storeName;
                  deviceEvent.storeNickname = visit.storeNickname;
                  // A title that no longer contains the visit's display name also forces a rewrite
                  // with the refreshed store names.
                  if (visit.getDisplayName() != null && !deviceEvent.visitTitle.contains(visit.getDisplayName())) {
                    modified = true;
                  }

                  if (modified) calendar.updateEvent(getContext(), deviceEvent);
                  break;
                }
              }

              // After the break, j still points at the matched event, so removing it leaves only
              // unmatched device events in the list; an unmatched visit is added as a new device
              // event.
              if (found) {
                deviceEvents.remove(j);
              } else {
                calendar.addEvent(getContext(), visit);
              }
            }
          }
          // Whatever remains has no matching visit with nonzero status in this month and is
          // removed by its device calendar id.
          for (int i = 0; i < deviceEvents.size(); i++) {
            calendar.deleteVisit(getContext(), deviceEvents.get(i).deviceCalendarId + "");
          }
        } catch (Exception e) {
          e.printStackTrace();
          return new Response(e);
        }
        return new Response(true);
      }
    }.execute();
  }

  /**
   * Checks today's schedule for one store: if a visit exists it is posted on the EventBus,
   * otherwise one is created through addVisit.
   */
  public synchronized void verifyScheduleAsync (final int groupId, final int storeId, final int taskId) {
    new AbstractTask<Void, Response>(this, taskId) {

      @Override protected synchronized Response doInBackground(Void... params) {
        int userId = SyviTorApplication.getInstance().getSession().userId;
        Timber.tag("VISITS").d("doInBackground() called with: params = [" + params + "]");
        List<Visit> visits = new ArrayList<>();
        long orgId = SyviTorApplication.getInstance().getSession().orgId;
        int limit = 100;
        int offset = 0;
        int totalCount = 1;
        Long searchGroupId = null;
        if (groupId > 0) searchGroupId = groupId * 1L;

        try {

          do {

            // Start and end are both today's date in the device's default time zone, so the query
            // covers the current day only.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String startDate = sdf.format(System.currentTimeMillis());
            String endDate = sdf.format(System.currentTimeMillis());

            retrofit2.Response<ScheduledEventResponse> response =
                NetworkUtils.getRetrofitInstance()
                    .create(ScheduledVisitController.class)
                    .getScheduledVisitEntryList(orgId, searchGroupId, false, null, null, offset,
                        limit, startDate, endDate)
                    .execute();

            if (response.code() == 401) {
              return new Response(new ServiceException("401 error", 401));
            } else if (response.code() == 200) {
              ScheduledEventResponse visitResponse = response.body();
              totalCount = visitResponse.getTotalRowCount();
              offset = offset + limit;

              if (isCancelled()) {
                Timber.tag("VISITS").d("doInBackground() called with: canceled = []");
                return null;
              }

              for (ScheduledEvent searchItem : visitResponse.getList()) {
                Visit visit = new Visit(searchItem);
                visits.add(visit);
              }
              if (userId != SyviTorApplication.getInstance().getSession().userId) {
                return null;
              }
            } else {
              return new Response(new ServiceException(context, R.string.error_network));
            }
          } while (totalCount > offset);


          boolean found = false;
          // Only the first visit for the store is posted; the search stops there.
          for (Visit visit : visits) {
            if (visit.storeId == storeId) {
              EventBus.getDefault().post(visit);
              found = true;
              break;
            }
          }

          // No visit today for this store: schedule one starting in five minutes
          if (!found) {
            Visit visit = new Visit();
            visit.storeId = storeId;
            // The store comes from the session user's local store DAO, and storeId is then set
            // again from the stored record's id.
            Store store =
                DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                    .getStoreDao()
                    .getStore(storeId);
            visit.storeId = (int) store.getId();
            visit.storeName = store.getStoreName();
            visit.storeNickname = store.getNickname();

            List<EventType> eventTypes =
                DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                    .getEventTypeDao()
                    .getEventTypes();
            EventType eventType;
            // listPos("Store Visit") gives the position used to pick the event type; if that
            // lookup or get throws, the first event type is used instead, and an empty list then
            // throws to the outer catch.
            try {
              eventType =
                  eventTypes.get(
                      DataStore.getInstance(
                          SyviTorApplication.getInstance().getSession().userId)
                          .getEventTypeDao()
                          .listPos("Store Visit"));
            } catch (Exception e) {
              e.printStackTrace();
              eventType = eventTypes.get(0);
            }

            visit.eventTypeId = (int) eventType.getId();
            visit.eventType = eventType.getStoreVisitEventType();
            // Starting from the current time, a visit created at 10:00 starts at 10:05 and ends at
            // 11:05.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, 5);
            visit.startTime = calendar.getTimeInMillis();
            calendar.add(Calendar.HOUR, 1);
            visit.endTime = calendar.getTimeInMillis();
            // Goes through the application's visitManager with the selected group; the create runs
            // as its own ADD_VISIT task, and on success that task posts the new visit on the
            // EventBus.
            SyviTorApplication.getInstance()
                .visitManager.addVisit(visit,
                DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId)
                    .getGroupDao()
                    .getSelectedGroup());
          }
          Timber.tag("VISITS").d("doInBackground() called with: visits after call = ["
              + visits.size()
              + "]");
          // Both the found and created paths yield null; the outcome reaches listeners through the
          // EventBus instead.
          return null;
        } catch (Exception e) {
          Timber.tag("VISITS").e("doInBackground: " + e.getMessage());
          e.printStackTrace();
          return new Response(e);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Retrofit declarations for the scheduled-visit endpoints; each path is relative to the base URL
   * configured in NetworkUtils and is scoped by the organization id.
   */
  interface ScheduledVisitController {

    /**
     * Same path as getScheduledVisitEntryList but without a groupId parameter; getVisitListAsync
     * uses it when no group is selected.
     */
    @GET("api/organizations/{orgId}/scheduledVisitEntries") Call<ScheduledEventResponse> getAllScheduledVisitEntryList(
        // The ID of the owner Organization
        @Path("orgId") long orgId,

        @Query("retrieveAllMyEvents") Boolean retrieveAllMyEvents,

        // The property name used to sort the results
        @Query("orderBy") String orderBy,

        // The sort order applied to the orderBy property
        @Query("orderDirection") String orderDirection,

        // The initial search index to retrieve records from
        @Query("startIndex") Integer startIndex,

        // The amount of records to retrieve
        @Query("pageSize") Integer pageSize,
        // Start of the date range
        @Query("startDate") String startDate,
        // End of the date range
        @Query("endDate") String endDate);


    /**
     * A null groupId, like any null query value, is left out of the URL by Retrofit.
     */
    @GET("api/organizations/{orgId}/scheduledVisitEntries") Call<ScheduledEventResponse> getScheduledVisitEntryList(
        // The ID of the owner Organization
        @Path("orgId") long orgId,

        // The group Id used to search for search items
        @Query("groupId") Long groupId,

        @Query("retrieveAllMyEvents") Boolean retrieveAllMyEvents,

        // The property name used to sort the results
        @Query("orderBy") String orderBy,

        // The sort order applied to the orderBy property
        @Query("orderDirection") String orderDirection,

        // The initial search index to retrieve records from
        @Query("startIndex") Integer startIndex,

        // The amount of records to retrieve
        @Query("pageSize") Integer pageSize,

        // Start of the date range
        @Query("startDate") String startDate,
        // End of the date range
        @Query("endDate") String endDate);

    /**
     * Callers send a JSON body and read the new entry's id from the "scheduledVisitId" key of the
     * returned map.
     */
    @POST("api/organizations/{orgId}/scheduledVisitEntries/") Call<Map<String, String>> createScheduledVisit(
        // The ID of the owner Organization
        @Path("orgId") long orgId, @Body RequestBody body);

    /**
     * Updates are sent as a POST to the entry's own path; the reply has no body, so only the
     * status code is checked.
     */
    @POST("api/organizations/{orgId}/scheduledVisitEntries/{scheduledVisitId}")
    Call<Void> updateScheduledVisit (@Path("orgId") long orgId,
        // The ID of the scheduled visit entry
        @Path("scheduledVisitId") long scheduledVisitId,
        @Body RequestBody paramsJson);

    /**
     * Returns a single entry, which getVisitDetailsAsync turns into a Visit.
     */
    @GET("api/organizations/{orgId}/scheduledVisitEntries/{scheduledVisitId}")
    Call<ScheduledEvent> getScheduledVisitEntryById(
        // The ID of the owner Organization
        @Path("orgId") long orgId,

        // The ID of the scheduled visit entry
        @Path("scheduledVisitId") long scheduledVisitId);

    /**
     * The reply has no body; deleteStoreVisit checks only its status before cleaning up locally.
     */
    @DELETE("api/organizations/{orgId}/scheduledVisitEntries/{scheduledVisitId}")
    Call<Void> deleteScheduledVisitEntry(
        // The ID of the owner Organization
        @Path("orgId") long orgId,

        // The ID of the scheduled visit entry
        @Path("scheduledVisitId") long scheduledVisitId);
  }
}
