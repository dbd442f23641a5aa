/*
 * Turns stored Activity records into string maps and shows them in a two-line list where each
 * distinct visit date gets its own header row. toSimpleHashMap builds the rows, looking up each
 * activity's store and time zone through the data store. addHeaders then inserts the header maps,
 * and the adapter binds "title" to the first line and "details" to the second. The data store
 * lives in a static field that the constructor sets, so an adapter must be constructed before
 * toSimpleHashMap is called.
 */
package com.syvitor.ui.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.dao.StoreDao;
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.model.Activity;
import com.syvitor.datastore.model.Store;
import com.syvitor.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ActivityDateHeaderAdapter extends SimpleAdapter {

    Context context;
    List<SimpleMap> data;
    /**
     * Static so that the static toSimpleHashMap can reach it; each constructor call reassigns it
     * to the store of the current session's user.
     */
    private static DataStore dataStore;
    private StoreDao storeDao;
    private TimeZoneDao timeZoneDao;

    int[] textViewIds = {R.id.text1, R.id.text2};

    public ActivityDateHeaderAdapter(Context context, List<SimpleMap> data) {
        super(context, data, R.layout.two_lines_item, new String[]{"title", "details"}, new int[]{R.id.text1, R.id.text2});
        this.context = context;
        this.data = data;
        dataStore = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);
    }

    /**
     * Walks the rows once and puts a map holding only "header" before the first row of each new
     * visitDate. Dates are checked against every header seen so far, not just the previous row.
     * For dates A, A, B, A the result is header A, A, A, header B, B, A, so the last A row gets no
     * new header.
     */
    public static List<SimpleMap> addHeaders(List<SimpleMap> data) {
        List<SimpleMap> withHeadersList = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        for (SimpleMap sMap : data) {
            String dateKey = sMap.get("visitDate");
            if (headers.contains(dateKey)) {
                withHeadersList.add(sMap);
            } else {
                headers.add(dateKey);
                SimpleMap nMap = new SimpleMap();
                nMap.put("header", dateKey);
                withHeadersList.add(nMap);
                withHeadersList.add(sMap);
            }
        }
        return withHeadersList;
    }

    @Override
    public boolean isEmpty() {
        // Always reports content, even when the list has no rows.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView1 = (TextView) view.findViewById(textViewIds[0]);
        TextView textView2 = (TextView) view.findViewById(textViewIds[1]);

        // Header maps have no "title" or "details", so the base binding leaves both lines blank
        // and the date is written into the second line here. The data field is the same list given
        // to the base class, so positions match.
        SimpleMap map = data.get(position);
        if (!TextUtils.isEmpty(map.get("header")))
            textView2.setText(map.get("header"));
        return view;
    }

    public static List<SimpleMap> toSimpleHashMap(List<Activity> items) {
        List<SimpleMap> data = new ArrayList<>();
        StoreDao storeDao = dataStore.getStoreDao();
        TimeZoneDao timeZoneDao = dataStore.getTimeZoneDao();
        for (Activity item : items) {
            Store store = storeDao.getStore((int) item.getStoreId());
            SimpleMap row = new SimpleMap();
            row.put("title", item.getActivityTitle());
            row.put("activityId", String.valueOf(item.getId()));
            row.put("storeId", String.valueOf(item.getStoreId()));
            row.put("visitFormId", String.valueOf(item.getFormVisitId()));
            row.put("formName", item.getFormName());
            // A missing store falls back to time zone id 0 and, below, to an empty display name.
            int timeZoneId = store != null ? store.getTimeZoneId() : 0;
            row.put("visitDate", timeZoneDao.getDateByTimezone(timeZoneId, item.getCreatedOn()));
            TimeZone timeZoneItem = timeZoneDao.getTimeZone(timeZoneId);
            // Formats the time-out in the store's time zone as hour, minutes and AM/PM, for
            // example 3:05 PM.
            String timeOut = DateUtils.getTimezoneDateFromUTC(item.getTimeOut(), timeZoneItem.getID(), "h:mm a");
            // Details are the store name, a line break, then the time-out time followed by " - by
            // " and the user's first and last name.
            row.put("details", (store != null ? store.getDisplayName() : "") + "\n" + timeOut + " - by " + item.getFirstName() + " " + item.getLastName());
            data.add(row);
        }
        return data;
    }

}
