/*
 * List adapter for in-progress forms, grouped into a store (or activities) section and an ad hoc
 * section, each led by a header row. addData rebuilds the backing list of SimpleMap rows and
 * refreshes the view; getView tells header rows from form rows by a non-empty "header" entry. Form
 * rows carry a delete button that opens a confirmation dialog. On confirm, the form is removed
 * through the application's form manager, and its timer and the user's payroll records are
 * cleared. setApp must be called before any delete, because the dialog reads strings and managers
 * from app.
 */
package com.syvitor.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.syvitor.R;
import com.syvitor.datastore.DataStore;
import com.syvitor.ui.ConfirmationDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class InProgressAdapter extends SimpleAdapter {

    public static final String UPDATED = "updated";
    protected SyviTorApplication app;
    MutableLiveData<String> listUpdated = new MutableLiveData<>();
    int[] textViewIds;
    Context context;
    /**
     * Rows behind getCount, getItem and getView; addData swaps in a new list.
     */
    List<SimpleMap> data;
    /**
     * Looked up once, for the session user at construction time.
     */
    private final DataStore dataStorage;

    public InProgressAdapter(Context context, List<SimpleMap> data) {
        // Binds "title" and "details" to text1 and text2; getView reads the same ids through
        // textViewIds.
        super(context, data, R.layout.in_progress_item, new String[]{"title", "details"}, new int[]{R.id.text1, R.id.text2});
        textViewIds = new int[]{R.id.text1, R.id.text2};
        this.context = context;
        this.data = data;
        dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);
    }

    public void setApp(SyviTorApplication app) {
        this.app = app;
    }

    /**
     * Builds the rows in order: store header, store rows, ad hoc header, ad hoc rows. Both headers
     * are always added, switching to an empty-state message when their section is null or empty,
     * so the list never has fewer than two rows.
     */
    public void addData(List<SimpleMap> storeData, List<SimpleMap> adHocData) {
        data = new ArrayList<>();
        String storeTitle = SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular();

        SimpleMap store = new SimpleMap();
        // Header wording depends on whether activities are enabled for the session: the singular
        // store label or "Activities".
        if (SyviTorApplication.getInstance().getSession().areActivitiesEnabled() == false) {
            if (storeData != null && !storeData.isEmpty()) {
                store.put("header", storeTitle);
            } else {
                store.put("header", context.getString(R.string.no_in_progress_visits_message, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular()));
            }
        } else {
            if (storeData != null && !storeData.isEmpty()) {
                store.put("header", "Activities");
            } else {
                store.put("header", context.getString(R.string.no_in_progress_activities_message));
            }
        }
        data.add(store);
        // Null storeData adds no rows; the header above already shows the empty message.
        if (storeData != null) {
            data.addAll(storeData);
        }
        SimpleMap adhoc = new SimpleMap();
        if (adHocData != null && !adHocData.isEmpty()) {
            adhoc.put("header", context.getString(R.string.adhoc));
            data.add(adhoc);
            data.addAll(adHocData);
        } else {
            adhoc.put("header", context.getString(R.string.no_in_progress_adhoc_visits_message));
            data.add(adhoc);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so no state from a previous position carries
        // over.
        View formAdapterConvertView = LayoutInflater.from(context).inflate(
                R.layout.in_progress_item, null);
        TextView title = (TextView) formAdapterConvertView
                .findViewById(textViewIds[0]);
        TextView details = (TextView) formAdapterConvertView
                .findViewById(textViewIds[1]);
        ImageView deleteButton = (ImageView) formAdapterConvertView.findViewById(R.id.delete_btn);

        final SimpleMap item = data.get(position);
        String header = item.get("header");
        if (!TextUtils.isEmpty(header)) {
            details.setText(header);
            // The header at position 0 hides its divider; later headers show one to separate the
            // sections.
            if (position != 0) {
                formAdapterConvertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            } else {
                formAdapterConvertView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            deleteButton.setVisibility(View.GONE);

        } else {
            title.setText(item.getTitle());
            if (item.getDetails() != null) {
                // Details must contain the localized lower-case "by" text: the segment after its
                // first occurrence is prefixed with the upper-case form, and a string without it
                // throws ArrayIndexOutOfBoundsException.
                details.setText(context.getResources().getString(R.string.by_upper_case) + item.getDetails().split(context.getResources().getString(R.string.by_lower_case))[1]);
            }
            if (item.getTitle() != null) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Form id and store must be numeric strings; an empty "store" leaves storeId
                    // at 0, which deleteForm treats as ad hoc.
                    int id = Integer.parseInt(item.getId());
                    int storeId = 0;
                    if (!TextUtils.isEmpty(item.get("store"))) {
                        Timber.tag("DELETE6").e("isStore");
                        storeId = Integer.parseInt(item.get("store"));
                    } else {
                        Timber.tag("DELETE6").e("isAdHoc");
                    }

                    deleteForm(storeId, id);
                }
            });
        }
        return formAdapterConvertView;
    }

    /**
     * On confirm, clears every entry of the pause_time_pref preferences and removes the form (as
     * ad hoc when storeId is 0). It then clears that form's timer and the user's payroll data;
     * cancelling does nothing.
     */
    private void deleteForm(int storeId, int id) {
        String title = app.getString(R.string.value_for_key_alert_event_warning_title);
        String message = String.format(app.getString(R.string.value_for_key_alert_visit_delete_confirm), storeId == 0 ? "in progress Ad Hoc Form" : "Form");
        String positive = context.getString(R.string.positive_continue);
        String negative = context.getString(R.string.negative_cancel);

        ConfirmationDialogBuilder dialog = new ConfirmationDialogBuilder(context, title, message, positive, negative, (DialogInterface dialog1, int id1) -> {
            app.getSharedPreferences("pause_time_pref", Context.MODE_PRIVATE).edit().clear().apply();
            if (storeId == 0) {
                app.getFormManager().removeAdHocForm(id);
            } else {
                app.getFormManager().removeForm(storeId, id);
            }
            dataStorage.getTimerDao().clear(id);
            dataStorage.getPayRollDao().clear(app.getSession().userId);
        }, (DialogInterface dialog1, int id1) -> {

        });

        dialog.create().show();
    }

    /**
     * Appends " | storeName" to the details of each row whose "store" entry equals storeId. The
     * "|" check keeps repeated calls from appending twice; header rows have no store entry and
     * never match.
     */
    public void updateStore(int storeId) {
        DataStore dataStorage = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId);
        String storeName = dataStorage.getStoreDao().getStore(storeId).getDisplayName();
        for (SimpleMap map : data) {
            if (String.valueOf(storeId).equalsIgnoreCase(map.get("store"))) {

                //Checking if store is already updated
                if (!map.getDetails().contains("|")) {
                    map.setDetails(map.getDetails() + " | " + storeName);
                }
            }
            notifyDataSetChanged();
        }
    }

    public List<SimpleMap> getData() {
        return data;
    }
}
