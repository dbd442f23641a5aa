/*
 * Shows forms that are still in progress, split into store-bound and ad hoc forms, and opens the
 * chosen one for editing. onCreateView builds the list with a header row and shows the
 * pending-photo banner. It then calls readVisitList, which turns form keys from the form manager
 * into SimpleMap rows through toSimpleMap and hands them to the adapter. A tap reads the row's map
 * back to build the launch intent. EventBus handlers, registered only between onStart and onStop,
 * refresh store rows and the photo upload banner.
 */
package com.syvitor.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.syvitor.R;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.InProgressAdapter;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Store;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.eventbus.StoreEvent;
import com.syvitor.model.Session;
import com.syvitor.model.form.FormKey;
import com.syvitor.model.visit.Visit;
import com.syvitor.ui.form.FormDetailsActivity;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryInProgressFragment extends CustomFragment
        implements AdapterView.OnItemClickListener {
    private InProgressAdapter adapter;

    private ProgressBar loadingProgress;
    private AppCompatTextView errorTextView;
    private TextView photosInProgress;
    private LinearLayout photosInProgressLayout;

    private ListView listView;
    /**
     * Static, so the list is shared by every instance of this fragment and is reset to empty on
     * each onCreateView.
     */
    private static List<Visit> mVisitList;


    /**
     * Retaining the instance keeps this fragment object and its fields alive across configuration
     * changes such as rotation, instead of recreating it.
     */
    public HistoryInProgressFragment() {
        // Required public no-arg constructor
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_visit_history, container, false);

        // Get the list view...
        listView = view.findViewById(R.id.listview);

        //initialize adapter...
        adapter = new InProgressAdapter(getActivity(), new ArrayList<SimpleMap>());
        adapter.setApp(app);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        View footer = getLayoutInflater().
                inflate(R.layout.visit_history_filter, null);
        // The filter layout goes in as a non-selectable header, so it takes list position 0 and
        // every data row is shifted down by one; onItemClick relies on this offset.
        listView.addHeaderView(footer, null, false);
        // hide search layout(Store search/Date Options)
        view.findViewById(R.id.store_settings_layout).setVisibility(View.GONE);
        view.findViewById(R.id.date_settings_layout).setVisibility(View.GONE);

        mVisitList = new ArrayList<>();

        ((TextView)view.findViewById(R.id.store_label)).setText(SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());
        loadingProgress = view.findViewById(R.id.load_progress);
        errorTextView = view.findViewById(R.id.error_textview);

        photosInProgressLayout = view.findViewById(R.id.photosInProgressLayout);
        photosInProgress = view.findViewById(R.id.photosInProgress);
        
        // checkForPhotos gives how many photos still wait to upload; when any do, the banner shows
        // a retry time 30 seconds ahead, e.g. at 14:05:10 it shows 02:05:40 because the pattern
        // uses the 12-hour hh field.
        int count = SyviTorApplication.getInstance().checkForPhotos();
        if (count > 0) {
            photosInProgressLayout.setVisibility(View.VISIBLE);
            photosInProgress.setText(getString(R.string.retry_photo_upload, String.valueOf(count),
                    new SimpleDateFormat("hh:mm:ss", Locale.getDefault())
                            .format(new Date(Calendar.getInstance().getTimeInMillis() + (30 * 1000)))));
        } else {
            photosInProgressLayout.setVisibility(View.GONE);
        }

        // Bound to the view lifecycle, so the observer stops with the view; only a true value
        // reloads the list, while null or false is ignored.
        app.getFormManager().getFormDeleted().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if(aBoolean == null || !aBoolean) return;
                readVisitList();
            }
        });

        readVisitList();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int posi, long l) {
        // Subtracts one for the header row added in onCreateView, so a tap at position 1 reads
        // adapter item 0.
        SimpleMap map = (SimpleMap) adapter.getData().get(posi - 1);
        // Rows carrying a header value are section titles, not forms, so tapping them opens
        // nothing.
        if (!TextUtils.isEmpty(map.get("header")))
            return;
        String title = map.get("title");
        Intent intent = new Intent(getActivity(), FormDetailsActivity.class);
        intent.putExtra("mode", 1);
        // toSimpleMap only puts a store id in the map for keys tied to a store; such forms open
        // with visitType 1 and that id, the rest with store 0 and visitType 2.
        if(!TextUtils.isEmpty(map.get("store"))) {
            intent.putExtra("storeId", Integer.parseInt(map.get("store")));
            intent.putExtra("visitType", 1);
        } else {
            intent.putExtra("storeId", 0);
            intent.putExtra("visitType", 2);
        }
        // parseInt throws NumberFormatException on a non-numeric id; toSimpleMap writes this value
        // from an int, so its rows parse.
        int formId = Integer.parseInt(map.getId());
        intent.putExtra("formId", formId);
        intent.putExtra("titleForm", title);
        intent.putExtra("form_status", 2);
        boolean activitiesEnabled = Session.ACTIVITIES_ENABLED;

        // Mode 1 with form_status 2 is what is sent for an in-progress form; any result comes back
        // under request code 6.
        startActivityForResult(intent, 6);
    }

    private void toastError(String errorMsg) {
        String alert = app.getString(R.string.value_alert_title_oops);
        mListener.onToastMessage(alert + "\n" + errorMsg);
    }

    private void readVisitList() {
        // Store-bound and ad hoc keys are fetched separately and passed to the adapter as two
        // lists; either may come back null and is then replaced by an empty list so toSimpleMap
        // can loop over it.
        List<FormKey> storeFormKeys = app.getFormManager().getVisitFormKeysInProgress();
        List<FormKey> adHocStoreFormKeys = app.getFormManager().getAdHocFormKeysInProgress();

        if (storeFormKeys == null) {
            storeFormKeys = new ArrayList<>();
        }
        if (adHocStoreFormKeys == null) {
            adHocStoreFormKeys = new ArrayList<>();
        }

        List<SimpleMap> data = new ArrayList<>();
        for (int i = 0; i < mVisitList.size(); i++) {
            Visit visit = mVisitList.get(i);
            SimpleMap smap = new SimpleMap();
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d yyyy", Locale.US);
            DateFormat df = android.text.format.DateFormat.getTimeFormat(SyviTorApplication.getInstance());
            smap.put("id", Integer.toString(visit.getID()));
            smap.put("title", visit.getFormName());
            Timestamp visitDate = new Timestamp(visit.getCreatedOn());
            long dateVisit = visitDate.getTime();
            smap.put("details", sdf.format(dateVisit) + " " + df.format(dateVisit) + " - by " + visit.getSubmittedBy());
            smap.put("visitDate", (sdf.format(visitDate)));
            smap.put("creator", visit.getSubmittedBy());
            smap.put("isEditable", Boolean.toString(true));
            smap.put("timeIn", df.format(visit.getTimeIn()));
            smap.put("timeOut", df.format(visit.getTimeOut()));
            data.add(smap);
        }

        showViewAnimated(true, listView);

        List<SimpleMap> storeForms = toSimpleMap(storeFormKeys);
        List<SimpleMap> adHocStoreForms = toSimpleMap(adHocStoreFormKeys);
        adapter.addData(storeForms, adHocStoreForms);

        // Setting the adapter again after addData makes the ListView rebind to the adapter's
        // current data.
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    /**
     * Builds one row map per form key in list order, using the same keys that the adapter and
     * onItemClick read, such as id, title, store and details.
     */
    private List<SimpleMap> toSimpleMap(List<FormKey> storeFormKeys){
        List<SimpleMap> data = new ArrayList<>();
        for (FormKey storeKey : storeFormKeys) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            DateFormat df = android.text.format.DateFormat.getTimeFormat(SyviTorApplication.getInstance());
            SimpleMap smap = new SimpleMap();
            smap.put("id", Integer.toString(storeKey.getFormId()));
            smap.put("title", storeKey.getName());
            Timestamp visitDate = new Timestamp(storeKey.getCreated());
            Store store = null;
            // Only keys with a store id get a store entry and a lookup in the current user's
            // DataStore; if that lookup returns null, the store name in details is left blank.
            if (storeKey.getStoreId() != null) {
                Store st = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(storeKey.getStoreId());
                smap.put("store", storeKey.getStoreId().toString());
                store = st;
            }

            smap.put("visitDate", (sdf.format(visitDate)));
            if (store != null) {
                store.getDisplayName();
            }
            smap.put("isEditable", Boolean.toString(true));
            // timeIn is the form's creation time and timeOut is the moment this row is built,
            // since the form is not finished yet.
            smap.put("timeIn", df.format(visitDate.getTime()));
            smap.put("timeOut", df.format(System.currentTimeMillis()));
            // details reads as the MM/dd/yyyy date, the locale time, a dash, the localized by
            // text, then lastName, firstName and the store name after a bar; without a store the
            // text ends in a bare bar.
            String details = sdf.format(storeKey.getCreated())
                    + " " + df.format(storeKey.getCreated())
                    + " - " + getResources().getString(R.string.by_lower_case)
                    + SyviTorApplication.getInstance().getSession().lastName + ", "
                    + SyviTorApplication.getInstance().getSession().firstName + " | "
                    + (store != null ?  store.getDisplayName() : "");

            smap.put("details", details);
            data.add(smap);
        }
        return data;
    }

    /**
     * Shows the list and the error text together and hides the loading spinner.
     */
    public void onError(String error) {
        showViewAnimated(true, listView);
        showViewAnimated(false, loadingProgress);
        errorTextView.setText(error);
        showViewAnimated(true, errorTextView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop pair up, so events arrive only while the
        // fragment is started and never after its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreEvent event) {
        // Only state 1 with a positive store id updates the adapter; other states, and ids of 0 or
        // below, are ignored.
        if (event.getState() == 1 &&  event.getStoreId() > 0) {
            adapter.updateStore(event.getStoreId());
        }
    }

    /**
     * Runs on the main thread, so it may change views directly; only UPLOAD_PICTURES_START is
     * handled, and the banner text depends on the error flag and the remaining photo count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MIEvent event) {
        String action = event.getAction();
        // getAction must not return null here, since equals is called on it.
        if (action.equals("UPLOAD_PICTURES_START")) {
            int count = SyviTorApplication.getInstance().checkForPhotos();
            if(event.isError()) {
                showErrorDialog();
                photosInProgressLayout.setVisibility(View.VISIBLE);
                photosInProgress.setText(getString(R.string.retry_photo_upload, String.valueOf(count),
                        new SimpleDateFormat("hh:mm:ss", Locale.getDefault())
                                .format(new Date(Calendar.getInstance().getTimeInMillis() + (30 * 1000)))));
            } else if (count > 0) {
                photosInProgressLayout.setVisibility(View.VISIBLE);
                photosInProgress.setText(getString(R.string.photo_upload, String.valueOf(count)));
            } else {
                photosInProgress.setText(getString(R.string.photo_uploaded));
                // getContext is null once the fragment is detached, so the notification with id
                // 666 is only cancelled while the fragment is attached.
                if(getContext() != null) {
                    NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(666);
                }
                // When no photos remain, the uploaded message stays for 3 seconds before the
                // banner hides; the Handler uses the calling thread's looper, which is the main
                // thread here.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    photosInProgressLayout.setVisibility(View.GONE);
                }, 3000);
            }
        }
    }
}
