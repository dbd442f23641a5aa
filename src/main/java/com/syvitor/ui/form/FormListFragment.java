/*
 * Shows the list of forms for a store or ad hoc visit and ends the visit, leaving subclasses to
 * supply the form list, the in-progress form keys, the download, save-and-exit, the finish message
 * and the end-visit action. onCreateView reads the activity's extras, wires the buttons and swipe
 * refresh, and resets the shared app.currentVisitCompletedFormNames. onResume starts
 * downloadFormList unless the view was restored. readFormList marks each form, recording storeId,
 * isFormInProgress and the static FORM_SUBMISSION_COUNT, and onActivityResult calls it again when
 * a form screen returns. endVisit reads those three values to choose among its three confirmation
 * dialogs.
 */
package com.syvitor.ui.form;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvitor.R;
import com.syvitor.common.CustomListFragment;
import com.syvitor.common.SimpleMap;
import com.syvitor.model.form.FormKey;
import com.syvitor.presenter.form.CustomArrayAdapter;
import com.syvitor.ui.ConfirmationDialogBuilder;
import com.syvitor.ui.StoreSummaryActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public abstract class FormListFragment extends CustomListFragment {

    protected Bundle extras;
    public static final int FORM_STATUS_START = 1;
    public static final int FORM_STATUS_IN_PROGRESS = 2;
    /**
     * Result code that onActivityResult treats as a request to open the store summary; it is
     * static but not final, so any code can change it.
     */
    public static int RESULT_BACK = 4;
    /**
     * Static, so it is shared by every instance. Each read of the form list sets it to the number
     * of forms completed on this screen, plus, for a store visit, the in-progress keys that match a
     * listed form; an end-visit confirmation sets it back to 0. endVisit reads any value above 0
     * as "forms were submitted".
     */
    public static int FORM_SUBMISSION_COUNT;
    protected ProgressBar loadProgress;
    protected SwipeRefreshLayout refreshLayout;
    protected Button mSaveExitButton;

    protected CustomArrayAdapter adapterArray;
    /**
     * Only set by the store branch of readFormList and null before that; endVisit passes it to
     * removeForms, and its no-forms path treats null or 0 as an ad hoc visit.
     */
    private Integer storeId;
    /**
     * Recomputed by each readFormList: true when a listed form not completed on this screen has a
     * matching key whose status is not "Done".
     */
    private boolean isFormInProgress = false;
    /**
     * Set only here, so a fragment restored from saved state skips the download in every onResume
     * until its view is created again.
     */
    private boolean isSavedState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_form_list, container,
                false);

        if (getActivity().getIntent() != null) {
            extras = getActivity().getIntent().getExtras();
        }
        // An empty bundle stands in for missing intent extras so the containsKey checks below need
        // no null test.
        if (extras == null) {
            extras = new Bundle();
        }

        mSaveExitButton = rootView.findViewById(R.id.saveexit);
        isSavedState = savedInstanceState != null;
        mSaveExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveAndExit();
            }
        });
        rootView.findViewById(R.id.endVisit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endVisit();


            }
        });
        loadProgress = rootView.findViewById(R.id.load_progress);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloadFormList();
            }
        });

        // Each view creation starts the visit's completed list empty, then adds at most the one
        // form named in the extras, e.g. hasChanged=true with formName "Audit" adds "Audit".
        app.currentVisitCompletedFormNames = new ArrayList<>();
        if (extras.containsKey("hasChanged") && (extras.getBoolean("hasChanged")) && (extras.containsKey("formName"))) {
            // completed forms will be DONE
            addCompletedForm(extras.getString("formName"));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isSavedState) {
            downloadFormList();
        }

    }

    /**
     * Called from onResume and from the swipe-refresh listener.
     */
    public abstract void downloadFormList();

    protected abstract List<SimpleMap> getFormList();

    protected abstract List<FormKey> getFormKeysInProgress();

    protected abstract void performEndVisitClick();


    /**
     * A storeId of 0 selects the ad hoc branch, which neither records storeId nor counts keys;
     * rootView is needed to find the header label. Example for a store: completed names ["A"],
     * forms A(id 1), B(id 2), C(id 3), keys for form 2 with status "Done" and form 3 with a null
     * status. The count starts at 1, A shows done, B matches (count 2) and shows done, C matches
     * (count 3) and shows in progress, setting isFormInProgress.
     */
    public void readFormList(Integer storeId, View rootView) {
        Timber.tag("").i("FORM lIST Fragment - reading forms");
        // Find all forms that exist for this storeId
        List<SimpleMap> formList = getFormList();
        if (storeId != 0) {//not adhoc form
            this.storeId = storeId;
            isFormInProgress = false;
            // Forms completed on this screen count (their keys are already removed).
            FORM_SUBMISSION_COUNT = app.currentVisitCompletedFormNames.size();
            List<FormKey> formKeysInProgress = getFormKeysInProgress();
            for (SimpleMap simpleMap : formList) {
                if (app.currentVisitCompletedFormNames.contains(simpleMap.getTitle())) {
                    // show done
                    simpleMap.setDetails(getString(R.string.done));
                } else {
                    // show details
                    simpleMap.setDetails("  >  ");

                    for (FormKey formKey : formKeysInProgress) {
                        // The list item's id goes through Integer.valueOf before it is compared
                        // with the key's form id.
                        if (formKey.getFormId() == Integer.valueOf(simpleMap.getId())) {
                            // The count rises for every matching key, done or not, because it
                            // comes before the status test.
                            FORM_SUBMISSION_COUNT++;
                            if ((formKey.getStatus() != null) && (formKey.getStatus().equalsIgnoreCase("Done"))) {
                                simpleMap.setDetails(getString(R.string.done));
                                // continue keeps scanning, so a later key for the same form can
                                // turn "done" into "in progress"; break stops at the first key
                                // that is not done.
                                continue;
                            } else {
                                simpleMap.setDetails(getString(R.string.in_progress));
                                isFormInProgress = true;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // adhoc forms
            isFormInProgress = false;
            // In the ad hoc branch only forms completed on this screen count, so endVisit sees 0
            // unless a form came back completed.
            FORM_SUBMISSION_COUNT = app.currentVisitCompletedFormNames.size();
            // Same marking as the store branch, except in-progress keys are not counted and storeId
            // is not recorded.
            List<FormKey> formKeysInProgress = getFormKeysInProgress();
            for (SimpleMap simpleMap : formList) {
                if (app.currentVisitCompletedFormNames.contains(simpleMap.getTitle())) {
                    // show done
                    simpleMap.setDetails(getString(R.string.done));
                } else {
                    // show details
                    simpleMap.setDetails("  >  ");
                    for (FormKey formKey : formKeysInProgress) {
                        if (formKey.getFormId() == Integer.valueOf(simpleMap.getId())) {
                            if ((formKey.getStatus() != null) && (formKey.getStatus().equalsIgnoreCase("Done"))) {
                                simpleMap.setDetails(getString(R.string.done));
                                continue;
                            } else {
                                simpleMap.setDetails(getString(R.string.in_progress));
                                isFormInProgress = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // if form is in progress show saveexit button, else not
        if (isFormInProgress) {
            // Whichever branch runs, the header label ends invisible; the else branch only changes
            // its text.
            mSaveExitButton.setVisibility(View.VISIBLE);
            TextView mTextView = rootView.findViewById(R.id.headerLabel);
            mTextView.setVisibility(View.INVISIBLE);
        } else {
            mSaveExitButton.setVisibility(View.INVISIBLE);
            TextView mTextView = rootView.findViewById(R.id.headerLabel);
            mTextView.setText(R.string.ad_hoc_visit_in_progress_multiline);
            mTextView.setVisibility(View.INVISIBLE);
        }
        // refresh the list on the screen
        SimpleMap[] list = new SimpleMap[formList.size()];
        for (int i = 0; i < formList.size(); i++) {
            list[i] = (formList.get(i));
        }
        adapterArray = new CustomArrayAdapter(app.getApplicationContext(), R.layout.list_row,
                list);
        setListAdapter(adapterArray);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 with a result intent reloads the list. Bundle.getInt gives 0 for a
        // missing key, so a result with no "form_status" counts as completed, and one with no
        // "storeId" reloads through the ad hoc branch.
        if ((requestCode == 6) && (data != null)
                ) {
            Bundle extrasFromIntent = data.getExtras();
            if (extrasFromIntent.containsKey("hasChanged") && (extrasFromIntent.getBoolean("hasChanged")) && (extrasFromIntent.containsKey("formName"))) {
                // completed forms will be DONE
                if (extrasFromIntent.getInt("form_status") != FORM_STATUS_IN_PROGRESS)// any status other than in progress counts as completed
                    addCompletedForm(extrasFromIntent.getString("formName"));
                readFormList(extrasFromIntent.getInt("storeId"),getView());
            }
        } else if (resultCode == RESULT_BACK) {
            Intent intent = new Intent(getActivity(), StoreSummaryActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Keeps names unique, so the list size used in readFormList counts each form once.
     */
    private void addCompletedForm(String formName) {

        if (!app.currentVisitCompletedFormNames.contains(formName)) {
            app.currentVisitCompletedFormNames.add(formName);
        }

    }

    public abstract void saveAndExit();


    protected abstract String getFinishVisitMessage();




    /**
     * With forms counted and one in progress, a warning runs removeForms and the end action only
     * on continue, and cancel does nothing. With forms counted and none in progress, removeForms
     * runs before the dialog is even shown. With nothing counted, a warning removes ad hoc or
     * store forms on continue. Only the first two reset the count to 0.
     */
    public void endVisit() {

        // Check if any forms were submitted
        if (FORM_SUBMISSION_COUNT > 0) {
            // ask for confirmation
            if (isFormInProgress) {
                String title = app.getString(R.string.value_for_key_alert_event_warning_title);
                String message = app.getString(R.string.value_alert_form_submission_inprogress);
                ConfirmationDialogBuilder confirmationDialogBuilder = new ConfirmationDialogBuilder(getActivity(), title, message, getString(R.string.continue_text), getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                app.formManager.removeForms(app.getSession().orgId,
                                        app.getSession().userId, storeId);
                                performEndVisitClick();
                                FORM_SUBMISSION_COUNT = 0;
                            }

                        },
                        null);
                confirmationDialogBuilder.create().show();
            } else {
                app.formManager.removeForms(app.getSession().orgId,
                        app.getSession().userId, storeId);
                String title = app.getString(R.string.value_alert_title_allset);
                String message = getFinishVisitMessage();
                ConfirmationDialogBuilder confirmationDialogBuilder = new ConfirmationDialogBuilder(getActivity(), title, message, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        performEndVisitClick();
                        FORM_SUBMISSION_COUNT = 0;
                    }
                },
                        null);
                confirmationDialogBuilder.create().show();
            }
        } else {
            // warn that no forms were opened
            String message = app.getString(R.string.value_alert_no_forms_were_opened);
            String title = app.getString(R.string.value_for_key_alert_event_warning_title);
            String positiveText = app.getString(R.string.continue_text);
            String negativeText = app.getString(R.string.cancel);
            DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // storeId is still null when readFormList has not run its store branch, so
                    // this path also covers an ad hoc screen.
                    if (storeId == null || storeId == 0) {
                        // storeId == 0 means adhoc visit
                        app.formManager.removeAdHocForms(app.getSession().orgId,
                                app.getSession().userId);
                    } else {
                        app.formManager.removeForms(app.getSession().orgId,
                                app.getSession().userId, storeId);
                    }
                    performEndVisitClick();
                }

            };
            ConfirmationDialogBuilder confirmationDialogBuilder = new ConfirmationDialogBuilder(getActivity(), title, message, positiveText, negativeText, positiveButtonListener,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
            confirmationDialogBuilder.create().show();
        }
    }


    /**
     * Clears the visit's geofence report, returns RESULT_OK to the caller and closes the hosting
     * activity.
     */
    protected void closeVisitActivity() {
        app.currentVisitGeoFenceReport = null;
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * When showing, the progress bar is skipped if the swipe spinner is already running, so only
     * one indicator appears; hiding stops the swipe spinner and hides the bar.
     */
    protected void showLoading(boolean showLoading) {
        if (showLoading) {
            if (!refreshLayout.isRefreshing()) {
                showViewAnimated(showLoading, loadProgress);
            }
        } else {
            refreshLayout.setRefreshing(false);
            showViewAnimated(showLoading, loadProgress);

        }

    }
}
