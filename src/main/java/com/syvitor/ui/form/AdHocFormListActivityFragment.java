/*
 * Lists ad hoc forms and lets the user open one or clear its in-progress state. downloadFormList
 * asks FormPresenter for a first block of 100. setFormList appends each response and keeps
 * requesting until the total row count is reached, then copies ids and names into the ad hoc
 * repository and rebuilds the list from it through readFormList. A long click on an in-progress
 * row stores that row in the form field and shows the clear footer. The delete button's
 * confirmation then removes the stored form, so the long click must come first.
 */
package com.syvitor.ui.form;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.form.Form;
import com.syvitor.form.FormPresenter;
import com.syvitor.model.AdHocForm;
import com.syvitor.model.Store;
import com.syvitor.model.form.FormKey;
import com.syvitor.model.newform.FormResponse;
import com.syvitor.service.ServiceBroker;
import com.syvitor.ui.ConfirmationDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class AdHocFormListActivityFragment extends FormListFragment implements Form.View {
    /**
     * Intent extra key; when it is present at creation, a compliance warning dialog is shown once.
     */
    public static String COMPLIANCE_WARNING_EXTRA = "COMPLIANCE_WARNING_EXTRA";
    /**
     * Stays null here, so removals pass a null store id.
     */
    private Store store = null;
    private SimpleMap form;
    private LinearLayout clearInProgressFooter;
    /**
     * Fixed at 1 in this class, which is the only value for which removeFormInProgress acts.
     */
    private int modeForAdHoc = 1;
    private FormPresenter mPresenter;
    /**
     * Forms gathered across paged responses. formlistsize holds the list's size after the last
     * append and is the insertion point for the next one.
     */
    private List<com.syvitor.model.newform.Form> mFormList;
    private int formlistsize;
    private long orgId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPresenter = new FormPresenter(this);
        mFormList = new ArrayList<>();
        // Get the orgId of the current session.
        orgId = SyviTorApplication.getInstance().getSession().orgId;
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_adhoc_form_list, container, false);
        // The parent's list view is placed inside this fragment's layout, so ids such as
        // android.R.id.list below are found in it.
        layout.addView(super.onCreateView(inflater, container, savedInstanceState));

        TextView visit_title = (TextView) layout.findViewById(R.id.visitForm);
        visit_title.setVisibility(View.VISIBLE);
        visit_title.setText(getResources().getText(R.string.adhoc_visit_forms));
        layout.findViewById(R.id.header_layout).setVisibility(View.GONE);

        clearInProgressFooter = (LinearLayout) layout.findViewById(R.id.clearInprogressFooter);

        // Removing the extra from the activity intent and rereading extras keeps a recreated
        // fragment from showing the warning again.
        if (extras.containsKey(COMPLIANCE_WARNING_EXTRA)) {
            // Supress future processing
            getActivity().getIntent().removeExtra(COMPLIANCE_WARNING_EXTRA);
            extras = getActivity().getIntent().getExtras();
            showComplianceWarning();
        }

        // Bootstrap page from already downloaded data.
        final int selectPage = 0;
        // Builds the list from forms already in the repository, before any download.
        readFormList(selectPage, layout);

        ListView listView = (ListView) layout.findViewById(android.R.id.list);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                form = (SimpleMap) parent.getItemAtPosition(position);
                // Only rows whose details text equals the in_progress string enter clear mode. The
                // list is disabled and dimmed to 30% opacity, the footer slides in and the row is
                // highlighted. Returning true consumes the long click, so no normal click follows.
                if (form.getDetails().equals(getString(R.string.in_progress))) {
                    getListView().setEnabled(false);
                    getListView().setAlpha(0.3f);
                    showViewAnimated(true, clearInProgressFooter);
                    adapterArray.setSelectedIndex(position);
                }
                return true;
            }
        });

        Button deleteBt = (Button) layout.findViewById(R.id.deleteBt);

        deleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageTitle = app.getString(R.string.value_for_key_alert_event_warning_title);
                String message = app.getString(R.string.clear_adhoc_inprogress_message);

                // Continue hides the footer, clears the highlight and removes the form stored by
                // the long click. Cancel slides the footer out, clears the highlight, reattaches
                // the adapter and restores the list's opacity and touch.
                new ConfirmationDialogBuilder(getActivity(), messageTitle, message,
                        getString(R.string.continue_text),
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                clearInProgressFooter.setVisibility(View.GONE);
                                adapterArray.setSelectedIndex(-1);
                                cancelForm();
                            }
                        }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showViewAnimated(false, clearInProgressFooter);
                        adapterArray.notifyDataSetChanged();
                        adapterArray.setSelectedIndex(-1);
                        setListAdapter(adapterArray);
                        getListView().setAlpha(1);
                        getListView().setEnabled(true);
                    }
                }).create().show();
            }
        });
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The footer is hidden and the adapter reattached on every resume.
        clearInProgressFooter.setVisibility(View.GONE);
        adapterArray.notifyDataSetChanged();
        setListAdapter(adapterArray);
    }

    @Override
    public void downloadFormList() {
        showLoading(true);
        // Clear the form list.
        mFormList.clear();
        // Resetting the size along with the list makes setFormList append from position 0.
        formlistsize = 0;
        // Let the presenter retrieve the list of ad hoc forms.
        mPresenter.getAdhocFormList(orgId, 1, 100, true);
    }

    @Override
    public void onDestroy() {
        // Nulling the list makes setFormList return early if a response arrives after destruction.
        mPresenter = null;
        mFormList = null;
        super.onDestroy();
    }

    public void cancelForm() {
        removeFormInProgress();
    }

    @Override
    public void saveAndExit() {
        saveVisitArray();
        getActivity().setResult(RESULT_BACK);
        getActivity().finish();
    }

    public void removeFormInProgress() {
        if (modeForAdHoc == 1) {
            // Removes the in-progress form stored under the long-clicked row's id, then re-enables
            // the list, slides the footer out and re-reads the list.
            app.getFormManager().removeForm(store != null ? store.id : null, Integer.parseInt(form.getId()));
            getListView().setEnabled(true);
            getListView().setAlpha(1);
            showViewAnimated(false, clearInProgressFooter);
            readFormList(0, getView());
        }
    }

    private void showComplianceWarning() {
        String messageTitle = app.getString(R.string.value_alert_notconnectedcompliance_title);
        String message = app.getString(R.string.value_alert_notconnectedcompliance);

        new ConfirmationDialogBuilder(getActivity(), messageTitle, message, null).create().show();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Show page for adding or editing form depending on the state of the selected row.
        SimpleMap form = (SimpleMap) l.getItemAtPosition(position);

        // Do not allow click on item if it is DONE
        if (!form.getDetails().equalsIgnoreCase(getString(R.string.done))) {
            // Titles may embed a link in one of two forms. With "A[url=X]B[/url]", splitting on
            // "url" gives "=X]B[/" as the second part; dropping "=" and cutting at "]" leaves X to
            // open. With "[url]X[/url]", the second part is "]X[/"; dropping the first character
            // and the last two leaves X. Any other title opens the form editor.
            String sampleUrl[] = form.getTitle().split("url");
            if (sampleUrl.length > 1 && (sampleUrl[1].startsWith("=") || sampleUrl[1].startsWith("]"))) {
                if (sampleUrl[1].startsWith("=")) {
                    sampleUrl = sampleUrl[1].substring(1).split("]");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(sampleUrl[0]));
                    startActivityForResult(intent, RESULT_BACK);
                } else if (sampleUrl[1].startsWith("]")) {
                    sampleUrl[1] = sampleUrl[1].substring(1);
                    sampleUrl[1] = sampleUrl[1].substring(0, sampleUrl[1].length() - 2);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(sampleUrl[1]));
                    startActivityForResult(intent, RESULT_BACK);
                }
            } else {
                Intent intent = new Intent(getActivity(), FormDetailsActivity.class);

                // Ad hoc forms are opened with mode 1, visit type 2 and store id 0. form_status is
                // 2 for in-progress rows and 1 otherwise, and the result returns with request code
                // 6.
                intent.putExtra("mode", 1);
                intent.putExtra("visitType", 2);
                intent.putExtra("storeId", 0);
                intent.putExtra("formId", Integer.parseInt(form.getId()));
                if (form.getDetails().equals(getString(R.string.in_progress))) {
                    intent.putExtra("form_status", 2);
                } else {
                    intent.putExtra("form_status", 1);
                }
                startActivityForResult(intent, 6);
            }
        }
    }

    @Override
    protected List<SimpleMap> getFormList() {
        // Reads from the ad hoc repository that setFormList fills.
        return app.adHocFormsRepository.getAllItemsAsSimpleMapList(true);
    }

    @Override
    protected List<FormKey> getFormKeysInProgress() {
        return app.getFormManager().getFormKeysInProgress(null);
    }

    @Override
    protected String getFinishVisitMessage() {
        return getString(R.string.visit_adhoc_cancel_confirmation_message);
    }

    @Override
    protected void performEndVisitClick() {
        closeVisitActivity();
    }

    private void saveVisitArray() {
        ServiceBroker.getInstance(this.app);
        // The key joins domain, user id, org id and "0" with commas. It is added and the whole
        // array persisted only when not already present, so repeated exits store it once.
        String savedVisitKey = ServiceBroker.getDomain() + "," +
                this.app.getSession().userId + "," +
                this.app.getSession().orgId + "," +
                "0";

        if (!SyviTorApplication.msavedStoreVisitArray.contains(savedVisitKey)) {
            SyviTorApplication.msavedStoreVisitArray.add(savedVisitKey);
            this.app.storedVisitArray(SyviTorApplication.msavedStoreVisitArray);
        }
    }

    @Override
    public void setFormList(FormResponse formResponse) {
        // A null list means the fragment has been destroyed, so late responses are dropped.
        if (mFormList == null) return;

        if (formResponse != null) {
            int rowCount = formResponse.getTotalRowCount();
            // Add forms to the list.
            mFormList.addAll(formlistsize, formResponse.getList());
            // Worked example with 250 total rows: the first response fills 100 and requests again
            // with 101, the second reaches 200 and requests with 201, and the third reaches 250
            // and falls through to the import.
            formlistsize = mFormList.size();
            // Check for scenario where more forms exist than have been retrieved.
            if (rowCount > formlistsize) {
                // Get more forms.
                mPresenter.getAdhocFormList(orgId, formlistsize + 1, 100, true);
                return;
            }
        }
        // Now all forms have been retrieved. Therefore update internal data storage as well as ui.
        // Disable progress indicator on screen.
        showLoading(false);
        // Only id and name are copied into AdHocForm objects, and fullyImportItems receives the
        // whole gathered list in one call.
        List<AdHocForm> adHocForms = new ArrayList<>();
        // In order to use the forms we must copy them to the AdHoc repository.
        for (int i = 0; i < mFormList.size(); i++) {
            com.syvitor.model.newform.Form form = mFormList.get(i);
            AdHocForm adHocForm = new AdHocForm();
            adHocForm.setID(form.getID());
            adHocForm.setFormName(form.getFormName());
            adHocForms.add(adHocForm);
        }
        SyviTorApplication.getInstance().adHocFormsRepository.fullyImportItems(adHocForms);
        // The list is rebuilt only when the response reports at least one row; a null response
        // still imports whatever was gathered.
        if (formResponse != null && formResponse.getTotalRowCount() > 0) {
            final int selectPage = 0;
            readFormList(selectPage, getView());
        }
    }

    /**
     * Handles the service request error
     *
     * @param message error message
     */
    @Override
    public void onError(String message, final int statusCode) {
        // A 401 status logs the user out instead of showing the error dialog; the loading
        // indicator is hidden only on the other path.
        if (statusCode == 401) {
            applyLogout();
        } else {
            // Disable progress indicator on screen.
            showLoading(false);
            BaseTask.showServiceErrorDialog(getActivity(), message);
        }
    }
}
