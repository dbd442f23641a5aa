/*
 * Shows the form list for one store visit and handles ending that visit. onCreateView resolves the
 * store from the "storeId" extra, either locally or by starting a download, and fills the list
 * with readFormList. downloadFormList and setFormList fetch store forms from the server through
 * FormPresenter in pages of 100 and import them into formsRepository. Tapping a row opens a link
 * or FormDetailsActivity. Ending a visit can go through a location check, then a geofence report
 * (dialog 131, taskId 33), then endVisit, which clears the visit key that saveVisitArray stores.
 * taskSucceeded, taskFailed and taskCancelled close the progress dialogs that each request opened.
 */
package com.syvitor.ui.form;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.GetLocationTask;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Store;
import com.syvitor.form.Form;
import com.syvitor.form.FormPresenter;
import com.syvitor.manager.ManagerListener;
import com.syvitor.manager.VisitLocationManager;
import com.syvitor.model.FormSummary;
import com.syvitor.model.GeoFenceReport;
import com.syvitor.model.form.FormKey;
import com.syvitor.model.newform.FormResponse;
import com.syvitor.service.HttpService;
import com.syvitor.service.ServiceBroker;
import com.syvitor.ui.ConfirmationDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class StoreFormListActivityFragment extends FormListFragment implements Form.View, ManagerListener{

    /**
     * Null until the store is found locally or the taskId 12 result reloads it; most handlers read
     * its id without a null check.
     */
    private Store store;
	/**
	 * Number of forms gathered so far across pages; it is also the index where the next page is
	 * inserted, so it always equals mFormList.size() after an insert.
	 */
	private int formlistsize;
	/**
	 * Static, so one value is shared by every instance of this fragment.
	 */
	public static boolean isVisitEnded;
	/**
	 * Static flag read from the extras in onCreateView and cleared in downloadFormList after one
	 * forced server fetch.
	 */
	public static boolean isFromStoreSummary;
	/**
	 * Static flag from the extras; downloadFormList clears it after its one reminder check so the
	 * dialog is not shown again.
	 */
	public static boolean formHomeAfterContinueInprogress;

	/**
	 * Set by getLocationCallback before dialog 131 is shown; the taskId 33 branch of taskSucceeded
	 * reads it to place the user against the geofence.
	 */
	private Location tempLocation = null;
	private List<com.syvitor.model.newform.Form> mFormList;
	private FormPresenter mPresenter;
	private long orgId;
	/**
	 * Stays 0 when the "visitId" extra is missing, and is passed on as is to FormDetailsActivity.
	 */
	private int visitId;
	private int activityId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Created here and set to null in onDestroy, so presenter calls are only valid between
		// these two points.
		mPresenter = new FormPresenter(this);
		mFormList = new ArrayList<com.syvitor.model.newform.Form>();
		orgId     = SyviTorApplication.getInstance().getSession().orgId;

		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.fragment_adhoc_form_list, container, false);
		// The parent's list view is nested inside this fragment's own RelativeLayout.
		v.addView(super.onCreateView(inflater, container, savedInstanceState));

		if (!extras.containsKey("storeId")) {
			// An invalid store ID is passed, finish the activity
			getActivity().finish();
		} else {
			if (extras.containsKey("visitId"))
				visitId = extras.getInt("visitId");
			if (extras.containsKey("activityId"))
				activityId = extras.getInt("activityId");

			View clearInprogressFooter = v.findViewById(R.id.clearInprogressFooter);
			clearInprogressFooter.setVisibility(View.GONE);
			// getBoolean returns false when the key is missing, which clears any value left from
			// an earlier instance.
			isFromStoreSummary = extras.getBoolean("isFromStoreSummary");
			formHomeAfterContinueInprogress = extras.getBoolean("formHomeAfterContinueInprogress");

			if (app.storesRepository != null) {
				// Local lookup first; only a miss starts the network load below.
				this.store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(extras.getInt("storeId"));
				if (this.store == null) {
					// Download a store with the store ID
					getActivity().showDialog(132);
					HttpService.doWork(getActivity(), "LOAD_STORE_BY_ID", extras.getInt("storeId"));
				} else {
					if (extras.containsKey("groupId")) {
						this.store.setGroupId(extras.getInt("groupId"));
					}
				}
			}

			// Paired with removeListener in onDestroy.
			app.visitManager.addListener(this);

			// When the store is still downloading, the list is filled later by the taskId 12
			// branch of taskSucceeded.
			if (store != null && store.getId() != 0) {
				readFormList(((int)store.getId()), v);
			}
		}

		return v;
	}

	@Override
	public void onDestroy() {
		// Removed before the presenter is cleared, so listener callbacks stop reaching this
		// instance before its fields are torn down.
		app.visitManager.removeListener(this);
		mPresenter = null;
		mFormList  = null;
		super.onDestroy();
	}

	/**
	 * Records that a visit to this store is still open, as "domain,userId,orgId,storeId", for
	 * example "d,7,3,42", with 0 as the store id when no store is known. The key is added and
	 * persisted only once; endVisit and taskSucceeded remove it by building the same string, so
	 * the format must stay identical in all three places.
	 */
	private void saveVisitArray() {
		//save visit status here
		String savedVisitKey ="";
		if (this.store != null) {
			savedVisitKey = ServiceBroker.getInstance(app).getDomain() +","+app.getSession().userId+","+app.getSession().orgId+","+this.store.getId();
		} else {
			savedVisitKey = ServiceBroker.getInstance(app).getDomain() +","+app.getSession().userId+","+app.getSession().orgId+","+0;
		}
		if (SyviTorApplication.msavedStoreVisitArray.contains(savedVisitKey)==false) {
			SyviTorApplication.msavedStoreVisitArray.add(savedVisitKey);
			app.storedVisitArray(SyviTorApplication.msavedStoreVisitArray);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Rows whose details equal the "done" string, compared without regard to case, are
		// ignored.
		SimpleMap map = (SimpleMap) l.getItemAtPosition(position);
		//if slected Status is not completed then call formdetailsactivity
		if (!map.getDetails().equalsIgnoreCase(getString(R.string.done))) {

			String []imgs = map.getTitle().split("url");
			if (imgs.length > 1 && (imgs[1].startsWith("=") || imgs[1].startsWith("]"))) {
				if (imgs[1].startsWith("=")) {
					imgs = imgs[1].substring(1).split("]");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(imgs[0]));
					startActivityForResult(intent, RESULT_BACK);
				} else if (imgs[1].startsWith("]")) {
					String s = imgs[1].substring(1);
					s = s.substring(0, s.length() - 2);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(s));
					startActivityForResult(intent, RESULT_BACK);
				}
			} else {
				// Any other title opens the form itself for this store, visit and activity with
				// request code 6.
				Intent myIntent = new Intent(getActivity(), FormDetailsActivity.class);
				myIntent.putExtra("mode", 1);
				myIntent.putExtra("visitType", 1);
				//put store id in intent
				myIntent.putExtra("storeId", (int) this.store.getId());
				myIntent.putExtra("eventId", extras.getInt("eventId"));
				myIntent.putExtra("groupId", (int) this.store.getGroupId());
				// Put the selected form ID in the intent
				myIntent.putExtra("formId", Integer.parseInt(map.getId()));
				myIntent.putExtra("visitId", visitId);
				myIntent.putExtra("activityId", activityId);
				if(this.store!=null&&this.store.getId()!=0) {
					// Exact, case-sensitive match; status 2 resumes an in-progress form and status
					// 1 starts a new one.
					if (map.getDetails().equals(StoreFormListActivityFragment.this.getString(R.string.in_progress))) {
						myIntent.putExtra("form_status", 2);
					} else {
						myIntent.putExtra("form_status", 1);
					}
				} else {
					myIntent.putExtra("form_status", 1);
				}
				startActivityForResult(myIntent, 6);
			}
		}
	}

	/**
	 * Three paths. Coming from the store summary, it always fetches from the server. Otherwise it
	 * first shows the ad hoc reminder once if needed, then reads the local list when it has
	 * entries or fetches from the server when it is empty.
	 */
	@Override
	public void downloadFormList() {
		if(isFromStoreSummary){
			// Download the store form list when coming from the store summary
			showLoading(true);
			// The fetch starts at row 1 with a page size of 100; setFormList requests the further
			// pages.
			mPresenter.getStoreFormList(orgId, 1, 100, true, store.getId());
			isFromStoreSummary = false;
		}else{
			if(formHomeAfterContinueInprogress) {
				formHomeAfterContinueInprogress = false;
				FormKey formKey = null;
				if (app.getFormManager() != null) {
					formKey = app.getFormManager().getAdHocFormKeyInProgress();
				}

				// Warns only when the in-progress ad hoc form belongs to no store.
				if (formKey != null && formKey.getStoreId() == null) {
					String omessage = "";
					String title = "";

					omessage = app.getString(R.string.value_alert_inprogress_adhocform_reminder);
					title = app.getString(R.string.value_alert_title_remember_adhoc_form_inprogress_title);
					AlertDialog.Builder ad = new AlertDialog.Builder(getActivity())
							.setTitle(title)
							.setMessage(omessage)

							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) { // ok
								}
							});
					ad.create().show();
				}
			}

			if (this.store != null && this.store.getId() != 0) {
				List<SimpleMap> list = getFormList();

				if (list.size() > 0) {
					readFormList(((int) store.getId()), getView());
				} else {
					showLoading(true);
					mPresenter.getStoreFormList(orgId, 1, 100, true, store.getId());
					// Returns with the loading indicator still showing; setFormList or onError
					// hides it when the server answers.
					return;
				}
			}
			showLoading(false);
		}

	}

	@Override
	protected List<SimpleMap> getFormList() {
		return app.formsRepository.getAllItemsAsSimpleMapList(true);
	}

	@Override
	protected List<FormKey> getFormKeysInProgress() {
		// Requires store to be set.
		return app.getFormManager().getFormKeysInProgress((int) store.getId());
	}

	@Override
	protected String getFinishVisitMessage() {
		return app.getString(R.string.value_alert_storevisit_confirm);
	}

	@Override
	protected void performEndVisitClick() {
		endVisit(null);
	}

	@Override
	public void saveAndExit() {
		saveVisitArray();
		getActivity().setResult(RESULT_BACK);
		getActivity().finish();
	}

	/**
	 * Fetches the device location with a GetLocationTask and passes the result, which may be a
	 * Location or an Exception, to getLocationCallback.
	 */
	private void endVisitLocationCheck() {
		new GetLocationTask(getActivity(), 3, app.getString(R.string.validating_gps_message)) {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				// Hand the result to the location callback
				getLocationCallback(result);
			}
		}.execute(new Void[0]);
	}

	/**
	 * A null result is ignored. On an Exception, the user can retry the location fetch, end the
	 * visit without a geofence report, or cancel. On a Location, the location is kept in
	 * tempLocation and dialog 131 is shown; the geofence result then arrives as taskId 33.
	 */
	private void getLocationCallback(Object result) {
		if (result == null)
			return;

		if (result instanceof Exception) {
			BaseTask.showGpsErrorDialog(getActivity(), (Exception) result,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Try again
							endVisitLocationCheck();
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Send null location (override geofence validation, so that visit can be ended)
							endVisit(null);
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel
						}
					});
		} else if (result instanceof Location) {
			// Let's validate the geofence before ending the visit
			tempLocation = (Location) result;
			getActivity().showDialog(131);
		}
	}

	/**
	 * Follows the same three-way choice as the taskId 33 branch of taskSucceeded, but uses the
	 * location passed in as an argument. Inside the fence, it shows the distance and asks for
	 * confirmation. Outside the fence, it shows an error with confirm or cancel. When neither is
	 * reported, it asks whether to continue without a known location. Each confirm button calls
	 * endVisit.
	 */
	public void getGeoFenceReportCallback(Object result, final Location tempLocation) {
		if (result == null)
			return;

		if (result instanceof Exception) {
			BaseTask.showServiceErrorDialog(getActivity(), (Exception)result);
		} else {
			final GeoFenceReport tempGeoFenceReport = (GeoFenceReport)result;
			tempGeoFenceReport.loadUserLocation(tempLocation);
			if (tempGeoFenceReport.isWithinFence()) {
				String msg = getResources().getString(R.string.you_are_within_the_store_message, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular(), tempGeoFenceReport.getDistance(), SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());
				new ConfirmationDialogBuilder(getActivity(), msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						endVisit(tempGeoFenceReport);
					}
				}).create().show();
			} else {
				final String title = app.getString(R.string.value_alert_title_oops);

				if (tempGeoFenceReport.isOutsideFence()) {
					String msg = app.getString(R.string.value_alert_form_geofencefail);
					new ConfirmationDialogBuilder(
							getActivity(),
							title,
							msg,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									endVisit(tempGeoFenceReport);
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel action
								}
							}).create().show();
				} else {
					String msg = app.getString(R.string.value_alert_feofence_unknownlocation, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());
					new ConfirmationDialogBuilder(
							getActivity(),
							title,
							msg,
							"Continue",
							"No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									endVisit(tempGeoFenceReport);
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel action
								}
							}).create().show();
				}
			}
		}
	}

	/**
	 * Clears the persisted open-visit key built by saveVisitArray and the store's entry in
	 * VisitLocationManager, then closes the visit activity once the user acknowledges the success
	 * dialog. store must be non-null.
	 */
	public void endVisit(final GeoFenceReport fenceRep) {
		String savedVisitKey = ServiceBroker.getInstance(app).getDomain() +","+app.getSession().userId+","+app.getSession().orgId+","+this.store.getId();
		app.removeStoredVisit(savedVisitKey);
		VisitLocationManager.remove(store.getId());
		String title = app.getString(R.string.value_alert_title_success);
		String msg = app.getString(R.string.value_alert_storevisit_completed);
		new ConfirmationDialogBuilder(getActivity(), title, msg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeVisitActivity();
					}
				}).create().show();
	}

	private void moveToAdHocFormList() {
		Intent intent = new Intent(getActivity(), AdHocFormListActivity.class);
		intent.putExtra("complianceWarning", true);
		startActivity(intent);
	}

	@Override
	public void taskSucceeded(int taskId, Object resultData) {
		// Visit-finish result: removes dialog 130 and, only when data came back, clears the saved
		// visit and shows the success dialog.
		if (taskId == 9) {
			getActivity().removeDialog(130);
			if (resultData != null) {
				String savedVisitKey = ServiceBroker.getInstance(app).getDomain() +","+app.getSession().userId+","+app.getSession().orgId+","+this.store.getId();
				app.removeStoredVisit(savedVisitKey);
				String title = app.getString(R.string.value_alert_title_success);
				String msg = app.getString(R.string.value_alert_storevisit_completed);
				new ConfirmationDialogBuilder(getActivity(), title, msg,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								closeVisitActivity();
							}
						}).create().show();
			}
		} else if (taskId == 33) {
			getActivity().removeDialog(131);
			if (resultData != null) {
				final GeoFenceReport tempGeoFenceReport = (GeoFenceReport)resultData;
				tempGeoFenceReport.loadUserLocation(tempLocation);
				if (tempGeoFenceReport.isWithinFence()) {
					String msg = getResources().getString(R.string.you_are_within_the_store_message, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular(), tempGeoFenceReport.getDistance(), SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());
					new ConfirmationDialogBuilder(getActivity(), msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							endVisit(tempGeoFenceReport);
						}
					}).create().show();
				} else {

					final String title = app.getString(R.string.value_alert_title_oops);

					if (tempGeoFenceReport.isOutsideFence()) {
						String msg = app.getString(R.string.value_alert_form_geofencefail);
						new ConfirmationDialogBuilder(
								getActivity(),
								title,
								msg,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										endVisit(tempGeoFenceReport);
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Cancel action
									}
								}).create().show();
					} else {
						String msg = app.getString(R.string.value_alert_feofence_unknownlocation, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());
						new ConfirmationDialogBuilder(
								getActivity(),
								title,
								msg,
								"Continue",
								"No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										endVisit(tempGeoFenceReport);
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Cancel action
									}
								}).create().show();
					}
				}
			}
		} else if (taskId == 12) {
			// Successfully downloaded a store from the store id
			// If so, locate the store in the data store
			getActivity().removeDialog(132);
			showLoading(false);
			this.store = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getStoreDao().getStore(extras.getInt("storeId"));
			if (this.store != null) {
				if (extras.containsKey("groupId")) {
					this.store.setGroupId(extras.getInt("groupId"));
				}
			}

			app.visitManager.addListener(this);
			app.formManager.addListener(this);

			if (store != null && store.getId() != 0) {
				readFormList(((int)store.getId()), getView());
			}
		} else if(taskId == 28){
			showLoading(false);
			if(resultData != null){
				readFormList(((int)store.getId()), getView());
			}
		}

		// Runs for every task id, so the indicator is hidden even for ids not handled above.
		showLoading(false);
	}

	@Override
	public void taskFailed(int taskId, String serviceMessage, int statusCode) {
		// A 401 logs the user out instead of showing a per-task error.
		if (statusCode == 401) {
			applyLogout();
		} else {
			if (taskId == 9) {
				getActivity().removeDialog(130);
				BaseTask.showServiceErrorDialog(getActivity(),
						app.getString(R.string.value_alert_title_uhoh), app.getString(R.string.value_alert_storevisit_failed));
			} else if (taskId == 33) {
				getActivity().removeDialog(131);
				BaseTask.showServiceErrorDialog(getActivity(), serviceMessage);
			}else if(taskId == 28){
				showLoading(false);
				BaseTask.showServiceErrorDialog(getActivity(), serviceMessage);
			}
		}
		// Runs on every failure, including a 401, so the store download dialog never stays open.
		getActivity().removeDialog(132);
	}

	@Override
	public void taskCancelled(int taskId) {
		if (taskId == 9) {
			getActivity().removeDialog(130);
		} else if (taskId == 33) {
			getActivity().removeDialog(131);
		}else if(taskId == 28){
			showLoading(false);
		}
		// As in taskFailed, dialog 132 is removed whatever task was cancelled.
		getActivity().removeDialog(132);
	}

	/**
	 * Receives one page of forms. While the server's total row count exceeds the number of forms
	 * gathered, it requests the next page starting at formlistsize + 1. For example, with a total
	 * of 250, the pages start at 1, 101 and 201, and formlistsize ends at 250. The whole list is
	 * then converted and imported.
	 */
	@Override
	public void setFormList(FormResponse response) {
		// The response can arrive after the fragment has been detached or its activity is closing;
		// in that case nothing is touched.
		if(isAdded() && !getActivity().isFinishing()) {
			if(response !=null) {
				int
						totalcount = response.getTotalRowCount();
				// onDestroy sets mFormList to null, so it is rebuilt here before use.
				if (mFormList == null)
					mFormList = new ArrayList<>();

				mFormList.addAll(formlistsize, response.getList());
				formlistsize = mFormList.size();
				if (totalcount > formlistsize) {
					mPresenter.getStoreFormList(orgId, formlistsize + 1, 100, true, store.getId());
					return;
				}
			}

			// This point is also reached when the response is null, and it then imports whatever
			// earlier pages gathered.
			List<FormSummary> formSummties = new ArrayList<>();
			for(int i=0;i<mFormList.size();i++){
				com.syvitor.model.newform.Form form = mFormList.get(i);
				// Only the form's id and name are copied into the summary that is imported.
				FormSummary summary = new FormSummary();
				Log.v("TESTLOGG"," setFormList setID "+form.getID());
				summary.setID(form.getID());
				summary.setFormName(form.getFormName());
				formSummties.add(summary);
			}

			SyviTorApplication.getInstance().formsRepository.fullyImportItems(formSummties);

			// The store id argument here is 0, unlike the other readFormList calls.
			readFormList(0, getView());
			showLoading(false);
		}

	}

	@Override
	public void onError(String serviceMessage, int statusCode) {
		// A 401 logs the user out; any other error hides the loading indicator and shows the
		// server's message.
		if (statusCode == 401) {
			applyLogout();
		}else{
			showLoading(false);
			BaseTask.showServiceErrorDialog(getActivity(), serviceMessage);
		}
	}
}
