/*
 * Keeps a user's in-progress forms on the device and moves form, visit and payroll data to and
 * from the server. Local state lives behind formStorage: each form has one FormKey row found by
 * org, user, store, form id and the current ServiceBroker domain, and its field, picture and
 * category rows hang off that key's row id. registerForm must create the key before any record or
 * picture lookup by key id can succeed, and getFormDefinitionAsync calls it once a definition
 * arrives. Volley requests go through RestQueue and report through taskSucceeded or taskFailed
 * with a task constant. Payroll calls use Retrofit and post their results as EventBus events.
 */
package com.syvitor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitor.R;
import com.syvitor.common.CommonUtils;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Store;
import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.eventbus.PayrollApproveEvent;
import com.syvitor.eventbus.PayrollDataEvent;
import com.syvitor.eventbus.PayrollEvent;
import com.syvitor.eventbus.PayrollUnapprovedEvent;
import com.syvitor.model.AdHocForm;
import com.syvitor.model.FormRecord;
import com.syvitor.model.FormSummary;
import com.syvitor.model.GeoFenceReport;
import com.syvitor.model.Session;
import com.syvitor.model.TokenData;
import com.syvitor.model.form.Category;
import com.syvitor.model.form.FieldData;
import com.syvitor.model.form.Form;
import com.syvitor.model.form.FormData;
import com.syvitor.model.form.FormKey;
import com.syvitor.model.form.MultiSelectData;
import com.syvitor.model.form.PayRoll;
import com.syvitor.model.form.PayRollTimeSet;
import com.syvitor.model.form.PictureGroupData;
import com.syvitor.model.form.PictureItem;
import com.syvitor.model.form.SubmitFormJsonError;
import com.syvitor.model.visit.OriginalTimeInterval;
import com.syvitor.model.visit.PayrollTimeInterval;
import com.syvitor.model.visit.PriorVisitResponse;
import com.syvitor.model.visit.RepApproveInfoBody;
import com.syvitor.model.visit.RepApproveInfoBodyErrorInfo;
import com.syvitor.model.visit.TimeInterval;
import com.syvitor.model.visit.TimeIntervals;
import com.syvitor.persistence.DatabaseHelper;
import com.syvitor.persistence.FormDatabaseHelper;
import com.syvitor.presenter.form.Field;
import com.syvitor.provider.CategoryProvider;
import com.syvitor.service.GsonRequest;
import com.syvitor.service.MIJsonObjectRequest;
import com.syvitor.service.RestQueue;
import com.syvitor.service.ServiceBroker;
import com.syvitor.service.ServiceException;
import com.syvitor.service.VolleyErrorHelper;
import com.syvitor.utils.NetworkUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import timber.log.Timber;

/**
 * Inherits the shared Context wrapper, dataStorage, the AbstractTask machinery and the
 * taskSucceeded, taskFailed and createMyReqErrorListener helpers from AbstractManager.
 */
public class FormManager extends AbstractManager {

	private static final String TAG = "MI-FormManager";

	public static final String START_VISIT_AT = "start_visit_at";
	public static final String PAUSED_AT = "paused_at";
	public static final String ELAPSED_TIME_SEC = "elapsed_time_sec";
	public static final String PAUSED_SERVER_AT = "paused_server_at";
	public static final String PAUSE_START_SERVER_OBJ = "pause_start_server_obj";
	public static final String PAUSE_TIME_PREF = "pause_time_pref";

	/**
	 * Built in the constructor from the shared DatabaseHelper; every local form, record and
	 * picture read or write in this class goes through it.
	 */
	private FormDatabaseHelper formStorage;
	/**
	 * Set to true by removeForm, removeActivityForm and removeAdHocForm, even when no key was
	 * found; removeForms and removeAdHocForms leave it alone. postValue lets these methods run off
	 * the main thread.
	 */
	private MutableLiveData<Boolean> formDeleted = new MutableLiveData<>();
	public MutableLiveData<Boolean> getFormDeleted() {
		return formDeleted;
	}


	public FormManager(Context context, DatabaseHelper databaseHelper) {
		super(context);
		formStorage = new FormDatabaseHelper(databaseHelper);
	}

	/**
	 * Stores a new form key plus flattened copies of its records, categories and pictures, and
	 * returns a Form that holds the key and the original, unflattened record list. mode 1 marks
	 * the key as created on this device.
	 */
	public Form registerForm(Context context,int orgId, int userId, Integer storeId, int formId,
							 long createdAt, List<FieldData> records, String status, int mode, Integer visitId, Integer activityId,
							 long prevVisitTimeStamp, String prevVisitUser, int formDuration, String formName, int activityItemId) {
		Form form = new Form();

		FormKey formKey = new FormKey(orgId, userId, storeId, formId, createdAt, status,ServiceBroker.getInstance(getContext()).getDomain(),(mode == 1), visitId, activityId, prevVisitTimeStamp, prevVisitUser, formDuration, formName);
		// A positive activityItemId overwrites the visitId passed to the FormKey constructor; zero
		// or a negative value keeps visitFormId.
		if (activityItemId > 0) {
			formKey.setVisitId(activityItemId);
		}
		// A negative id means the insert did not go through. In that case the existing key for the
		// same org, user, store, form and domain is looked up and its id is reused, so a second
		// registration writes its records under the old key.
		long id = formStorage.addFormKey(formKey);
		if (id < 0) {
			FormKey tempkey = formStorage.getFormKey(orgId, userId, storeId, formId,ServiceBroker.getDomain());
			if (tempkey != null) {
				id = tempkey.getId();
			}
		}
		formKey.setId(id);
		form.setKey(formKey);
		// If the id is still not positive, nothing below is stored and the returned Form carries a
		// key with that id.
		if (id > 0) {
			Timber.tag(TAG).i("Register Form " + formId + " Succeeded");
			// Make records to its database form, so we can access it later easily
			List<FieldData> recordDataList = new ArrayList<FieldData>();
			List<PictureItem> pictureRecords = new ArrayList<PictureItem>();
			List<Category> tempCatRec = new ArrayList<>();
			// Group fields are stored together with their options as separate rows. For example, a
			// CheckBoxGroup with three options adds four rows. Picture fields add no option rows;
			// instead, their items and the items' categories are collected for the tables below.
			for (FieldData record : records) {
				recordDataList.add(record);
				if (record.getType().equals("CheckBoxGroup") || record.getType().equals("RadioButtonGroup")) {
					MultiSelectData record1 = (MultiSelectData) record;
					recordDataList.addAll(record1.getOptionsList());
				} else if (record.getType().equals("PictureField")) {
					PictureGroupData pgData = (PictureGroupData) record;
					List<PictureItem> pr = pgData.getPictureRecords();
					pictureRecords.addAll(pr);
					for (PictureItem item: pr){
						tempCatRec.addAll(item.getCategories());
					}
				}
			}
			formStorage.addFormRecords(id, recordDataList);
			// Categories go through CategoryProvider in a single bulkInsert on the caller's
			// content resolver instead of through formStorage.
			ContentValues[] cv = new ContentValues[tempCatRec.size()];
			for (int i = 0; i < tempCatRec.size(); i++) {
				ContentValues contentValues = new ContentValues();
				FormDatabaseHelper.CategoryRecordTable.populateContentValues(contentValues, tempCatRec.get(i));
				cv[i] = contentValues;
			}
			context.getContentResolver().bulkInsert(CategoryProvider.CATEGORIES_URI,cv);
			// Pictures are inserted after the key id is known. Each item is tagged with that id
			// and gets back its own row id, narrowed to int, for later updates by _id.
			for (PictureItem item : pictureRecords) {
				item.setFormKeyId(id);
				int pid = (int)formStorage.addPictureRecord(item);
				item.setRecordId(pid);
			}
		} else {
			Timber.tag(TAG).w("Register Form " + formId + " Failed");
		}
		form.setRecords(records);
		return form;
	}
	/**
	 * Looks up the current session's key for one store and form; it returns whatever formStorage
	 * finds, which can be null.
	 */
	public FormKey formKeyVisit(Integer storeId, int formId) {
		Session session = context.getSession();
		FormKey formKey = formStorage.getFormKey(session.orgId, session.userId, storeId, formId, ServiceBroker.getInstance(context).getDomain());
		return  formKey;
	}
	public void updateFormKey(FormKey formKey) {
		formStorage.updateFormKeyVisit(formKey);
	}
	/**
	 * Passes a null store id to getFormKeys and returns that list unfiltered.
	 */
	public List<FormKey> retriveFormKey() {
		Session session = context.getSession();
		Timber.tag(TAG).i("getFormKeyInProgress for User " + session.userId);
		List<FormKey> formKeys = formStorage.getFormKeys(session.orgId, session.userId, null ,ServiceBroker.getInstance(context).getDomain());
		return formKeys;
	}

	/**
	 * Replaces the stored records of one form on a background task. The key is looked up inside
	 * doInBackground, so a form that was never registered only logs a failure and returns
	 * Response(false).
	 */
	public void updateFormRecordsAsync(final Integer storeId, final int formId, final List<FieldData> records) {
		AbstractTask<Void, Response> task = new AbstractTask<Void, Response>(this, SAVE_FORM_RECORDS_TO_DB_TASK) {
			@Override
			protected Response doInBackground(Void... params) {
				Session session = context.getSession();
				FormKey formKey = formStorage.getFormKey(session.orgId, session.userId, storeId, formId,ServiceBroker.getInstance(context).getDomain());
				if (formKey != null) {
					long formKeyId = formKey.getId();
					formStorage.updateFormRecords(formKeyId, records);
					Timber.tag(TAG).i("Update Form " + formId + " Succeeded. Number of records is " + records.size());
					return new Response(true);
				} else {
					Timber.tag(TAG).i("Update Form " + formId + " Failed.");
					return new Response(false);
				}
			}

			@Override
			protected void onPostExecute(Response response) {
				super.onPostExecute(response);
				// After the save, both in-progress lists are queried again on the main thread;
				// their return values are not kept here.
				getAdHocFormKeysInProgress();
				getVisitFormKeysInProgress();
			}
		};
		task.execute();
	}
	
	/**
	 * Cancels the form's reminder alarm first, using -1 as the store id for ad hoc forms, which
	 * matches the -1 used when the alarm is set. Records are deleted before the key because they
	 * are found through the key's row id.
	 */
	public void removeForm(Integer storeId, int formId) {
		final FormAlarmManager formAlarmManager = new FormAlarmManager();
		final Integer formAlarmID = formId;
		final Integer formAlarmStoreID = storeId != null ? storeId : -1;
		formAlarmManager.cancelAlarm(formAlarmID,formAlarmStoreID);
		Session session = context.getSession();
		Timber.tag(TAG).i("Remove Form " + formId + " for User " + session.userId);
		FormKey formKey = formStorage.getFormKey(session.orgId, session.userId, storeId, formId,ServiceBroker.getInstance(context).getDomain());
		if (formKey != null) {
			formStorage.removeFormRecords(formKey.getId());
			formStorage.removeFormKey(session.orgId, session.userId, storeId, formId,ServiceBroker.getInstance(context).getDomain());
		}
		formDeleted.postValue(true);
	}
	/**
	 * Expects a non-null key. The key row is removed by activity id rather than by form id, while
	 * records are removed by the key's row id.
	 */
	public void removeActivityForm(FormKey formKey) {
		final FormAlarmManager formAlarmManager = new FormAlarmManager();
		final Integer formAlarmID = formKey.getFormId();
		final Integer formAlarmStoreID = formKey.getStoreId() != null ? formKey.getStoreId() : -1;
		formAlarmManager.cancelAlarm(formAlarmID,formAlarmStoreID);
		Session session = context.getSession();
		Timber.tag(TAG).i("Remove Form " + formKey.getFormId() + " for User " + session.userId);
		formStorage.removeFormRecords(formKey.getId());
		formStorage.removeFormKeyActivity(session.orgId,session.userId,formKey.getActivityId());
		formDeleted.postValue(true);
	}

	/**
	 * The alarm is cancelled only when a key is found, always with store id -1. formDeleted is
	 * posted either way.
	 */
	public void removeAdHocForm(int formId) {
		Session session = context.getSession();
		final FormAlarmManager formAlarmManager = new FormAlarmManager();
		FormKey formKey = formStorage.getAdHocFormKey(session.orgId, session.userId, formId,ServiceBroker.getInstance(context).getDomain());
		if (formKey != null) {
			formAlarmManager.cancelAlarm(formKey.getFormId(), -1);
			formStorage.removeFormRecords(formKey.getId());
			formStorage.removeFormKey(session.orgId, session.userId, null, formId, ServiceBroker.getInstance(context).getDomain());
		}
		formDeleted.postValue(true);
	}

	/**
	 * For each matching key, cancels its alarm and deletes its records; the key rows are then
	 * dropped in one call. A null storeId cancels alarms with -1.
	 */
	public void removeForms(int orgId, int userId, Integer storeId) {
		Timber.tag(TAG).i("Remove all Forms for User " + userId);
		final FormAlarmManager formAlarmManager = new FormAlarmManager();
		List<FormKey> keys = formStorage.getFormKeys(orgId, userId, storeId,ServiceBroker.getInstance(context).getDomain());
		for (FormKey key : keys) {
			formAlarmManager.cancelAlarm(key.getFormId(), storeId != null ? storeId : -1);
			formStorage.removeFormRecords(key.getId());
		}
		formStorage.removeFormKeys(orgId, userId, storeId,ServiceBroker.getInstance(context).getDomain());
	}
	/**
	 * Same steps as removeForms with a null store, except that the keys are dropped with
	 * removeAdHocFormKeys.
	 */
	public void removeAdHocForms(int orgId, int userId) {
		Timber.tag(TAG).i("Remove all Forms for User " + userId);
		final FormAlarmManager formAlarmManager = new FormAlarmManager();
		List<FormKey> keys = formStorage.getFormKeys(orgId, userId, null,ServiceBroker.getInstance(context).getDomain());
		for (FormKey key : keys) {
			formAlarmManager.cancelAlarm(key.getFormId(), -1);
			formStorage.removeFormRecords(key.getId());
		}
		formStorage.removeAdHocFormKeys(orgId, userId,ServiceBroker.getInstance(context).getDomain());
	}
	
	/**
	 * Returns true at the first key whose isInProgress is set; an empty list gives false.
	 */
	public boolean isFormInProgress(int orgId, int userId) {
		Timber.tag(TAG).i("isFormInProgress for User " + userId);
		List<FormKey> keys = formStorage.getFormKeys(orgId, userId, null,ServiceBroker.getInstance(context).getDomain());
		for (FormKey key : keys) {
			if (key.isInProgress()) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Returns the first key of the null-store list without checking its status, or null when the
	 * list is empty or null.
	 */
	public FormKey getFormKeyInProgress() {
		Session session = context.getSession();
		Timber.tag(TAG).i("getFormKeyInProgress for User " + session.userId);
		List<FormKey> formKeys = formStorage.getFormKeys(session.orgId, session.userId, null ,ServiceBroker.getInstance(context).getDomain());
		if (formKeys != null && formKeys.size() > 0) {
			return formKeys.get(0);
		}
		return null;
	}
	/**
	 * Returns the first visit key for the session, or null when there is none.
	 */
	public FormKey getVisitFormKeyInProgress() {
		Session session = context.getSession();
		Timber.tag("").i("get store visit forms in progress");

		Timber.tag(TAG).i("getFormKeyInProgress for User " + session.userId);
		List<FormKey> formKeys = formStorage.getVisitFormKeys(session.orgId, session.userId ,ServiceBroker.getInstance(context).getDomain());
		if (formKeys != null && formKeys.size() > 0) {
			Timber.tag(TAG).i("get store visit forms in progress exists");
			return formKeys.get(0);
		}
		Timber.tag(TAG).i("get store visit forms in progress does not exists");
		return null;
	}
	/**
	 * Returns null rather than an empty list when no visit keys exist, so callers must check for
	 * null.
	 */
	public List<FormKey> getVisitFormKeysInProgress() {
		Session session = context.getSession();
		Timber.tag(TAG).i("get store visit forms in progress");

		Timber.tag(TAG).i("getFormKeyInProgress for User " + session.userId);
		List<FormKey> formKeys = formStorage.getVisitFormKeys(session.orgId, session.userId ,ServiceBroker.getInstance(context).getDomain());
		if (formKeys != null && formKeys.size() > 0) {
			Timber.tag(TAG).i("get store visit forms in progress exists");
			return formKeys;
		}
		Timber.tag(TAG).i("get store visit forms in progress does not exists");
		return null;
	}
	/**
	 * First ad hoc key for the session, or null.
	 */
	public FormKey getAdHocFormKeyInProgress() {
		Session session = context.getSession();
		Timber.tag(TAG).i("get adhoc forms in progress");

		Timber.tag(TAG).i("getFormKeyInProgress for User " + session.userId);
		List<FormKey> formKeys = formStorage.getAdHocFormKeys(session.orgId, session.userId, null ,ServiceBroker.getInstance(context).getDomain());
		if (formKeys != null && formKeys.size() > 0) {
			Timber.tag(TAG).i("get adhoc forms in progress exists");
			return formKeys.get(0);
		}
		Timber.tag(TAG).i("get adhoc forms in progress does not exists");
		return null;
	}
	/**
	 * Like getVisitFormKeysInProgress, this returns null, not an empty list, when nothing is
	 * stored.
	 */
	public List<FormKey> getAdHocFormKeysInProgress() {
		Session session = context.getSession();
		Timber.tag(TAG).i("get adhoc forms in progress");

		Timber.tag(TAG).i("getFormKeyInProgress for User " + session.userId);
		List<FormKey> formKeys = formStorage.getAdHocFormKeys(session.orgId, session.userId, null ,ServiceBroker.getInstance(context).getDomain());
		if (formKeys != null && formKeys.size() > 0) {
			Timber.tag(TAG).i("get adhoc forms in progress exists");
			return formKeys;
		}
		Timber.tag(TAG).i("get adhoc forms in progress does not exists");
		return null;
	}

	/**
	 * Linear scan of the null-store key list for a matching row id; returns null when the id is
	 * not there. getFormKeyInProgressPicture uses the same logic.
	 */
	public FormKey getFormKeyInProgressUpdate(long formkeyId) {
		Session session = context.getSession();
		List<FormKey> formKeys = formStorage.getFormKeys(session.orgId, session.userId, null ,ServiceBroker.getInstance(context).getDomain());
		if (formKeys != null && formKeys.size() > 0) {
			for (FormKey key : formKeys) {
				if (key.getId()==formkeyId) {
					return key;
				}
			}
		}
		return null;
	}

	public FormKey getFormKeyInProgressPicture(long formkeyId) {
		Session session = context.getSession();
		List<FormKey> formKeys = formStorage.getFormKeys(session.orgId, session.userId, null ,ServiceBroker.getInstance(context).getDomain());
		if (formKeys != null && formKeys.size() > 0) {
			for (FormKey key : formKeys) {
				if (key.getId()==formkeyId) {
					return key;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the store's keys exactly as formStorage gives them, with no null-to-empty handling.
	 */
	public List<FormKey> getFormKeysInProgress(Integer storeId) {
		Session session = context.getSession();
		Timber.tag(TAG).i("getFormKeysInProgress for User " + session.userId);
		List<FormKey> formKeys = formStorage.getFormKeys(session.orgId, session.userId, storeId,ServiceBroker.getInstance(context).getDomain());
		return formKeys;
	}

	/**
	 * The only lookup here that does not filter by the ServiceBroker domain.
	 */
	public List<FormKey> getFormKeysInProgressAll() {
		Session session = context.getSession();
		Timber.tag(TAG).i("getFormKeysInProgress for User " + session.userId);
		List<FormKey> formKeys = formStorage.getFormKeysAll(session.orgId, session.userId);
		return formKeys;
	}

	/**
	 * Narrows the store's keys to those for visitFormId, as decided by formStorage.
	 */
	public List<FormKey> getFormKeysInProgressForVisit(Integer storeId,int visitFormId) {
		Session session = context.getSession();
		Timber.tag(TAG).i("getFormKeysInProgress for User " + session.userId);
		List<FormKey> formKeys = formStorage.getFormKeysForVisit(session.orgId, session.userId, storeId,ServiceBroker.getInstance(context).getDomain(), visitFormId);
		return formKeys;
	}

	public List<FormKey> getFormKeysForVisit(Integer storeId) {
		Session session = context.getSession();
		Timber.tag(TAG).i("getFormKeysInProgress for User " + session.userId);
		List<FormKey> formKeys = formStorage.getFormKeys(session.orgId, session.userId, storeId,ServiceBroker.getInstance(context).getDomain());
		return formKeys;
	}
	
	/**
	 * Pairs the first in-progress key with its stored records; null when no key exists.
	 */
	public Form getFormInProgress() {
		FormKey formKey = getFormKeyInProgress();
		if (formKey != null) {
			List<FieldData> records = formStorage.getFormRecords(formKey.getId());
			return new Form(formKey, records);
		}
		return null;
	}

	/**
	 * The int id is widened and matched against key row ids, not form ids.
	 */
	public Form getFormInProgressUpdated(int formkeyId) {
		FormKey formKey = getFormKeyInProgressUpdate(formkeyId);
		if (formKey != null) {
			List<FieldData> records = formStorage.getFormRecords(formKey.getId());
			return new Form(formKey, records);
		}
		return null;
	}
	/**
	 * Skips the key lookup and loads records for a key the caller already holds; a null key gives
	 * null.
	 */
	public Form getFormInProgressKeyVale(FormKey formKey) {
		if (formKey != null) {
			List<FieldData> records = formStorage.getFormRecords(formKey.getId());
			return new Form(formKey, records);
		}
		return null;
	}
	public Form getFormInProgressKey(long formkeyId) {
		FormKey formKey = getFormKeyInProgressUpdate(formkeyId);
		if (formKey != null) {
			List<FieldData> records = formStorage.getFormRecords(formKey.getId());
			return new Form(formKey, records);
		}
		return null;
	}


	// -------------------------------PICTURE RECORDS
	public int addPictureRecord(PictureItem record,long formkeyId) {
		// Attaches the picture to the matching key and returns its new row id narrowed to int;
		// returns -1 when no key with that row id is in progress.
		FormKey formKey = getFormKeyInProgressPicture(formkeyId);
		if (formKey != null) {
			record.setFormKeyId(formKey.getId());
			return (int)formStorage.addPictureRecord(record);

		} else {
			return -1;
		}
	}
	
	/**
	 * The flag is stored as 1 or 0, and the update targets a single row by its _id.
	 */
	public void updatePictureActive(PictureItem record) {
		ContentValues values = new ContentValues();
		values.put("is_active", record.isActive() ? 1 : 0);
		String whereClause = "_id=" + record.getRecordId();
		formStorage.updatePictureRecord(values, whereClause);
	}
	
	/**
	 * Only the description column changes; the row is chosen by the item's record id.
	 */
	public void updatePictureDescription(PictureItem record) {
		ContentValues values = new ContentValues();
		values.put("description", record.getDescription());
		String whereClause = "_id=" + record.getRecordId();
		formStorage.updatePictureRecord(values, whereClause);
	}

	/**
	 * Category rows for the picture are rewritten by formStorage using the picture's row id.
	 */
	public void updatePictureCategories(PictureItem record) {
		formStorage.updatePictureCategories(record.getRecordId(),record.getCategories());
	}

	/**
	 * Called with a picture row id; path and status are written together in one update.
	 */
	public void updatePicturePathAndStatus(int recid, String path, int status) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("status", status);
		String whereClause = "_id=" + recid;
		formStorage.updatePictureRecord(values, whereClause);
	}
	
	/**
	 * Matches rows by field id and image order across all stored pictures, not only one form key's
	 * rows, and returns the int that updatePictureRecord gives back.
	 */
	public int updatePictureServerId(int fieldId, int imageOrder, int serverId) {
		ContentValues values = new ContentValues();
		values.put("server_id", serverId);
		String whereClause = "field_id=" + fieldId
				+ " and image_order=" + imageOrder;
		return formStorage.updatePictureRecord(values, whereClause);
	}

	/**
	 * Rows are matched by the server id that updatePictureServerId wrote earlier.
	 */
	public void updatePictureStatus(int serverId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		String whereClause = "server_id=" + serverId;
		formStorage.updatePictureRecord(values, whereClause);
	}
	
	/**
	 * Loads every picture row stored under the given key row id.
	 */
	public List<PictureItem> getPictureRecordsForVisit(long formkeyId) {
		return formStorage.getPictureRecordsForVisit(formkeyId);
	}
	/**
	 * formID is used as a key row id. An unknown id yields an empty list, never null.
	 */
	public List<PictureItem> getPictureRecordsForField(int fieldId,int formID) {
		List<PictureItem> pictureItems = new ArrayList<PictureItem>();
		FormKey formKey = getFormKeyInProgressUpdate(formID);
		if (formKey != null) {
			pictureItems = formStorage.getPictureRecordsForField(formKey.getId(), fieldId);
		}
		return pictureItems;
	}

	
	public PictureItem getPictureRecord(int serverRecordId) {
		return formStorage.getPictureRecord(serverRecordId);
	}

	/**
	 * The delete is keyed on field id, record id and order together.
	 */
	public void deletePictureRecord(PictureItem record) {
		formStorage.deletePictureRecord(record.getFieldId(), record.getRecordId(),record.getOrder());
	}
	
	/**
	 * Fetches the organisation's ad hoc form list, imports it into adHocFormsRepository, then
	 * reports GET_ADHOC_FORM_LIST; errors go through the shared error listener.
	 */
	public void getAdHocFormListAsync() {
		 Session user = context.getSession();
		 String requestUrl = "/organizations/" + user.orgId + "/forms?onlyAdhoc=true";
		 GsonRequest<AdHocForm[]> request = new GsonRequest<AdHocForm[]>(requestUrl, AdHocForm[].class, null,
	                new com.android.volley.Response.Listener<AdHocForm[]>() {
	                    @Override
	                    public void onResponse(AdHocForm[] response) {
	                        context.adHocFormsRepository.fullyImportItems(response);
	                        taskSucceeded(GET_ADHOC_FORM_LIST, response);
	                    }
	                }, createMyReqErrorListener(GET_ADHOC_FORM_LIST));
	        RestQueue.getInstance().addToRequestQueue(request);
	}

	/**
	 * Fetches a form definition and registers it locally. Mode 1 builds a new-visit URL, with
	 * storeId when a store is given; mode 2 uses formId in the visits path. The response is
	 * wrapped into field records and registered with status Started or, in edit mode, Submitted.
	 */
	public void getFormDefinitionAsync(final int mode, final int visitId, final int formId, final Integer visitFormId, final Integer activityId, final Store store, final int activityItemId) {
		final Session session = context.getSession();
		String requestUrl = null;
		if (mode == 1) { // Create Mode
			 requestUrl = "/organizations/" + session.orgId + "/forms/v2/" + formId + "/new-visit";
			if (store != null) {
				requestUrl = requestUrl + "?storeId=" + (store.getId());
			}
		} else if (mode == 2) { // Edit Mode, The visit id is required
			 requestUrl = "/organizations/" + session.orgId + "/visits/v2/" + formId;
		}
		com.android.volley.Response.Listener<FormData> listener = new com.android.volley.Response.Listener<FormData>() {
			@Override
			public void onResponse(FormData formData) {
				Form form = null;
				FormManager formDefinitionManager = context.getFormManager();
				if (formDefinitionManager != null && formData != null) {
					String storeNumber = store != null ? store.getStoreNumber() : null;
					List<FieldData> records = FieldData.wrapFormDefinition(formData.formDefinition, context, mode, formData.editable, storeNumber);
					String status = (mode == 2) ? "Submitted" : "Started";
					long now = System.currentTimeMillis();
					// The stored form id comes from getFormId, so with activities enabled it is
					// the form and activity ids joined. The duration is the definition's minutes
					// only when promptUser is set, otherwise -1.
					form = context.getFormManager().registerForm(context, session.orgId, session.userId,
							store != null ? (int) store.getId() : null, getFormId(formId, activityId), now, records, status, mode, visitFormId, activityId, formData.formDefinition.previousVisitDate,
							formData.formDefinition.previousVisitSubmittedBy, formData.formDefinition.promptUser ? formData.formDefinition.minutes : -1, formData.formDefinition.name,activityItemId );
					form.setFormName(formData.formDefinition.name);
				}

				//set alarm here
				final int storeIdAlarm = formData.storeDetail != null ? formData.storeDetail.storeId : -1;

				// A reminder alarm is set only for new forms whose definition prompts the user. It
				// uses the store id from storeDetail, or -1 when there is none.
				if (mode == 1) { // Create Mode
					final FormAlarmManager formAlarmManager = new FormAlarmManager();
					if (formData.formDefinition.promptUser) {
						formAlarmManager.setNewAlarm(form.getKey().getFormId(), form.getFormName(),storeIdAlarm, formData.formDefinition.minutes);
					}
				}
				taskSucceeded(GET_FORM_DEFINITION, form);
			}
		};
		GsonRequest<FormData> request = new GsonRequest<FormData>(requestUrl, FormData.class, null, listener, createMyReqErrorListener(GET_FORM_DEFINITION));
		// 25 s timeout, one retry and a backoff multiplier of 1.0, so the definition request is
		// sent at most twice.
		request.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
		RestQueue.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * Reverses getActivityFormId by splitting the decimal form id on the activity id's digits and
	 * keeping the first piece. For example, formId 12345 with activityId 45 splits to "123" and
	 * returns 123.
	 */
	public int getRealFormId(int formId, int activityId) {
		String[] tokens = String.valueOf(formId).split(String.valueOf(activityId));
		return Integer.parseInt(tokens[0]);
	}
	/**
	 * Ids longer than six digits are taken as already joined and returned unchanged. Otherwise,
	 * when activities are enabled and activityId is not -1, the two ids are joined: 123 with
	 * activity 45 gives 12345, and 1234567 stays 1234567.
	 */
	public int getFormId(int formId, int activityId) {
		if(String.valueOf(formId).length() > 6) {
			return formId;
		}
		if (Session.ACTIVITIES_ENABLED && activityId != -1) {
			return getActivityFormId(formId, activityId);
		} 

		return formId;
	}
	/**
	 * Joins the two ids as decimal text and parses the result, so 123 and 45 give 12345.
	 */
	private int getActivityFormId(int formId, int activityId) {
		return Integer.parseInt(String.valueOf(formId).concat(String.valueOf(activityId)));
	}


	/**
	 * Each summary is stamped with the store's id and name before import, so the stored summaries
	 * carry the store they were fetched for.
	 */
	public void getFormListAsync(final Store store) {
		 final Session user = context.getSession();
		 String requestUrl = "/organizations/" + user.orgId + "/forms?onlyStore=true&storeId=" + store.getId();
		 GsonRequest<FormSummary[]> request = new GsonRequest<FormSummary[]>(requestUrl, FormSummary[].class, null, 
				 new com.android.volley.Response.Listener<FormSummary[]>() {
					 @Override
					 public void onResponse(FormSummary[] response) {
						 for (FormSummary formDesc : response) {
							 formDesc.storeId = (int) store.getId();
							 formDesc.storeName = store.getStoreName();
						 }
						 context.formsRepository.fullyImportItems(response);
						 taskSucceeded(GET_FORM_LIST, response);
					 }
				 }, createMyReqErrorListener(GET_FORM_LIST));
		 
		RestQueue.getInstance().addToRequestQueue(request);
	}	

	/**
	 * Dates are sent as yyyy-MM-dd. Each record's visit date is updated before the array is
	 * reported as a List under GET_FORM_RECORD. This request uses Volley's default retry policy.
	 */
	public void getStoreFormRecordAsync(final Store store, Timestamp fromDate, Timestamp toDate) {
		Session session = context.getSession();
		String fromDateString = DateFormat.format("yyyy-MM-dd", fromDate).toString();
		String toDateString = DateFormat.format("yyyy-MM-dd", toDate).toString();
		String requestUrl = "/organizations/" + session.orgId + "/visits?onlyStore=true&storeId=" + store.getId()
				+ "&startDate=" + fromDateString
				+ "&endDate=" + toDateString;
		GsonRequest<FormRecord[]> request = new GsonRequest<FormRecord[]>(requestUrl, FormRecord[].class, null, 
				 new com.android.volley.Response.Listener<FormRecord[]>() {
					 @Override
					 public void onResponse(FormRecord[] response) {
						 for (FormRecord record : response) {
							 record.updateVisiteDate();
						 }
						 taskSucceeded(GET_FORM_RECORD, Arrays.asList(response));
					 }
				 }, createMyReqErrorListener(GET_FORM_RECORD));
		RestQueue.getInstance().addToRequestQueue(request);
	}

	/**
	 * Asks for the form's month-to-date visit count at the store and reports the Integer under
	 * GET_FORM_COUNT.
	 */
	public void getFormCount(long storeId,int formId) {
		Session session = context.getSession();
		String requestUrl = "/organizations/" + session.orgId + "/visits/countMTD?formId="+ formId 
				+"&storeId=" + storeId;
		GsonRequest<Integer> request = new GsonRequest<Integer>(requestUrl, Integer.class, null,
				new com.android.volley.Response.Listener<Integer>() {
					@Override
					public void onResponse(Integer response) {
						taskSucceeded(GET_FORM_COUNT, response);
					}
				}, createMyReqErrorListener(GET_FORM_COUNT));
		RestQueue.getInstance().addToRequestQueue(request);
	}

	/**
	 * Same as the store variant but for ad hoc visits, and with the 25 s, one-retry policy.
	 */
	public void getAdHocFormRecordAsync(Timestamp fromDate, Timestamp toDate) {
		Session session = context.getSession();
		String fromDateString = DateFormat.format("yyyy-MM-dd", fromDate).toString();
		String toDateString = DateFormat.format("yyyy-MM-dd", toDate).toString();
		String requestUrl = "/organizations/" + session.orgId + "/visits?onlyAdhoc=true"
				 + "&startDate=" + fromDateString
				 + "&endDate=" + toDateString;
		GsonRequest<FormRecord[]> request = new GsonRequest<FormRecord[]>(requestUrl, FormRecord[].class, null, 
				new com.android.volley.Response.Listener<FormRecord[]>() {
					@Override
					public void onResponse(FormRecord[] response) {
						for (FormRecord record : response) {
							record.updateVisiteDate();
						}
						taskSucceeded(GET_FORM_RECORD, Arrays.asList(response));
					}
				}, createMyReqErrorListener(GET_FORM_RECORD));
		request.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
		RestQueue.getInstance().addToRequestQueue(request);
	}

	/**
	 * A new Retrofit service is created for each call. A 200 with a body posts the list with code
	 * 3; a 200 with no body posts nothing; any other status posts code 2 with the message and the
	 * HTTP code; a transport failure posts code 2 with the exception message.
	 */
	public void getUnapprovedPayrolls() {
		PayrollServiceProvider payrollServiceProvider = NetworkUtils.getRetrofitInstance().create(PayrollServiceProvider.class);
		Session session = context.getSession();
		int orgId = session.orgId;
		Call<ArrayList<PayRoll>> call = payrollServiceProvider.getUnapprovedVisit(orgId);
		call.enqueue(new retrofit2.Callback<ArrayList<PayRoll>>() {
			@Override
			public void onResponse(Call<ArrayList<PayRoll>> call, retrofit2.Response<ArrayList<PayRoll>> response) {
				if (response.code() == 200) {
					if (response.body() != null) {
						EventBus.getDefault().post(new PayrollUnapprovedEvent(response.body(), 3));
					}
				} else {
					EventBus.getDefault().post(new PayrollUnapprovedEvent(2, response.message(), response.code()));
				}
			}

			@Override
			public void onFailure(Call<ArrayList<PayRoll>> call, Throwable t) {
				EventBus.getDefault().post(new PayrollUnapprovedEvent(2, t.getMessage()));
			}
		});
	}

	/**
	 * Sends the same unapproved-visits request as getUnapprovedPayrolls but posts
	 * PayrollDataEvent; resetPayroll only chooses 667 instead of 3 as the event code on success.
	 */
	public void getPayrollData(boolean resetPayroll) {
		PayrollServiceProvider payrollServiceProvider = NetworkUtils.getRetrofitInstance().create(PayrollServiceProvider.class);
		Session session = context.getSession();
		int orgId = session.orgId;
		Call<ArrayList<PayRoll>> call = payrollServiceProvider.getUnapprovedVisit(orgId);
		call.enqueue(new retrofit2.Callback<ArrayList<PayRoll>>() {
			@Override
			public void onResponse(Call<ArrayList<PayRoll>> call, retrofit2.Response<ArrayList<PayRoll>> response) {
				if (response.code() == 200) {
					if (response.body() != null) {
						if (resetPayroll) {
							EventBus.getDefault().post(new PayrollDataEvent(response.body(), 667));
						} else {
							EventBus.getDefault().post(new PayrollDataEvent(response.body(), 3));
						}
					}
				} else {
					EventBus.getDefault().post(new PayrollDataEvent(2, response.message(), response.code()));
				}
			}

			@Override
			public void onFailure(Call<ArrayList<PayRoll>> call, Throwable t) {
				EventBus.getDefault().post(new PayrollDataEvent(2, t.getMessage()));
			}
		});
	}

	/**
	 * Loads the visit and treats it as approved when its time intervals exist and the approval
	 * timestamp is positive, posting code 3; otherwise it posts 1. Non-200 and transport failures
	 * post 2.
	 */
	public void checkManagerApprove(int visitId) {
		PayrollServiceProvider payrollServiceProvider = NetworkUtils.getRetrofitInstance().create(PayrollServiceProvider.class);
		Session session = context.getSession();
		int orgId = session.orgId;
		Call<PriorVisitResponse> call = payrollServiceProvider.checkManagerApprove(orgId, visitId);
		call.enqueue(new retrofit2.Callback<PriorVisitResponse>() {
			@Override
			public void onResponse(Call<PriorVisitResponse> call, retrofit2.Response<PriorVisitResponse> response) {
				if (response.code() == 200) {
					if (response.body() != null) {
						TimeIntervals timeIntervals = response.body().getVisitMetaData().getTimeIntervals();

						if (timeIntervals != null && timeIntervals.getDateTimeTimeCardApproved() > 0) {
							//approved
							EventBus.getDefault().post(new PayrollApproveEvent(3));

						} else {
							EventBus.getDefault().post(new PayrollApproveEvent(1));
						}

					}
				} else {
					EventBus.getDefault().post(new PayrollApproveEvent(2, response.message()));
				}
			}

			@Override
			public void onFailure(Call<PriorVisitResponse> call, Throwable t) {
				EventBus.getDefault().post(new PayrollApproveEvent(2, t.getMessage()));
			}
		});
	}


	/**
	 * Builds the rep approval body from the payroll object stored for the current user, with one
	 * PayrollTimeInterval per time set plus the notes. Expects that object to exist.
	 */
	public void repApproveVisit(final int visitId, int visitItemId) {

		PayrollServiceProvider payrollServiceProvider = NetworkUtils.getRetrofitInstance().create(PayrollServiceProvider.class);
		final Session session = context.getSession();
		PayRoll payRollObj = dataStorage.getPayRollDao().getPayrollObj(session.userId);
		RepApproveInfoBody repApprovalInfoBody = new RepApproveInfoBody();
		for (PayRollTimeSet payRollTimeSet : payRollObj.getTimeSetList()) {
			PayrollTimeInterval payrollTimeInterval = new PayrollTimeInterval(payRollTimeSet);
			repApprovalInfoBody.getApprovedTimeIntervals().add(payrollTimeInterval);
		}
		repApprovalInfoBody.setNotes(payRollObj.getNotes());

		int visitID = payRollObj.getVisitId();
		// The stored visit id wins. When it is 0, visitItemId is used instead, so a stored 0 with
		// visitItemId 77 posts to visit 77.
		visitID = visitID != 0 ? visitID : visitItemId;
				Call<Void> call = payrollServiceProvider.repApprove(session.orgId, visitID, repApprovalInfoBody);
		call.enqueue(new retrofit2.Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {

				// On success the stored payroll for the user is cleared, and the timer is cleared
				// for the visitId parameter, not for the id that was posted.
				if (response.code() == 200) {
					EventBus.getDefault().post(new PayrollEvent(1));
					dataStorage.getPayRollDao().clear(session.userId);
					dataStorage.getTimerDao().clear(visitId);

				} else if (response.code() == 400) { //error

					try {
						// The error body stream is read once here. A 400 without a body, or one
						// that fails to parse, posts a PayrollEvent with the response message.
						if (response.errorBody() != null) {
							JSONObject jsonObject = new JSONObject(response.errorBody().string());

							// errorCode 100 posts additionalInfo with code 100. Any other code
							// parses the info object into RepApproveInfoBodyErrorInfo and posts
							// errorMessage with code 400. A missing key throws JSONException,
							// which falls to the catch below.
							if (jsonObject.get("errorCode").toString().equals("100")) {
								String additionalInfo = jsonObject.get("additionalInfo").toString();
								EventBus.getDefault().post(new PayrollEvent(2, additionalInfo, 100));

							} else {
								Gson gson = new Gson();
								RepApproveInfoBodyErrorInfo repApproveInfoBodyErrorInfo =
										gson.fromJson(jsonObject.get("info").toString(), RepApproveInfoBodyErrorInfo.class);
								EventBus.getDefault().post(new PayrollEvent(2, (String) jsonObject.get("errorMessage"), repApproveInfoBodyErrorInfo, 400));

							}

						} else {
							EventBus.getDefault().post(new PayrollEvent(2, response.message()));
						}

					} catch (JSONException | IOException e) {
						e.printStackTrace();
						EventBus.getDefault().post(new PayrollEvent(2, response.message()));
					}

				} else {
					// Status codes other than 200 and 400 post only the response message.
					EventBus.getDefault().post(new PayrollEvent(2, response.message()));
				}
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				EventBus.getDefault().post(new PayrollEvent(2, t.getMessage()));
			}
		});


	}

	/**
	 * Retrofit endpoints used by the payroll methods. The paths are relative to the base URL of
	 * the instance NetworkUtils builds.
	 */
	interface PayrollServiceProvider {
		@GET("api/organizations/{orgId}/visits/unapproved")
		public Call<ArrayList<PayRoll>> getUnapprovedVisit(@Path("orgId") long orgId);

		@GET("api/organizations/{orgId}/visits/v2/{visitId}")
		public Call<PriorVisitResponse> checkManagerApprove(@Path("orgId") int orgId, @Path("visitId") int visitId);

		@POST("api/organizations/{orgId}/visits/{visitId}/repApprove")
		public Call<Void> repApprove(@Path("orgId") int orgId, @Path("visitId") int visitId, @Body RepApproveInfoBody repApproveInfoBody);
	}

	/**
	 * Builds the visit JSON from the visible fields and metadata, then POSTs it: to /visits/v2 for
	 * a new visit, or to /visits/{visitFormId} when mode is 2. The payroll object is read before
	 * building because its intervals go into the body and it receives the returned visit id.
	 */
	public void submitFormAsync(final int mode,final int visitType, final int dbid, final long formKeyId, final Store store, final int formId, final int visitFormId, final long activityId,
								final long timeIn,long timeOut, final GeoFenceReport endingLocation, final List<Field> fields, int formDuration, String editDetails, long storeId) {

		// Runs before the permission and payroll checks below so they read the current session.
		SyviTorApplication.getInstance().getSession().initializePermissions();
		Session session = context.getSession();
		PayRoll payRoll = dataStorage.getPayRollDao().getPayrollObj(session.userId);
		try {
			// Prepare Json Object with field request data
			JSONObject requestObj = new JSONObject();
			JSONArray fieldDataArray = new JSONArray();

			for (Field field : fields) {
				// Hidden fields are left out, and a field whose JSON for this mode is null adds
				// nothing.
				if (!field.isVisible()) {
					continue;
				}

				JSONObject fieldObj = field.getJSONattributes(mode);
				if (fieldObj != null) {
					fieldDataArray.put(fieldObj);
				}
			}
			requestObj.put("fieldData", fieldDataArray);
			JSONObject visitMetaDataObj = new JSONObject();
			visitMetaDataObj.put("platform", "Android");
			visitMetaDataObj.put("deviceModel", context.deviceModel);
			visitMetaDataObj.put("osVersion", context.deviceOSVersion);
			//change the version value according to released.
			visitMetaDataObj.put("appVersion", "8.12.0");

			visitMetaDataObj.put("details", editDetails);
			Timber.tag("payroll-check").d("" + SyviTorApplication.getInstance().getSession().isPayrollEnabled());

			boolean notEditMode = mode != 2;
			Timber.tag("payroll-check").d("is not EDIT mode: = " + notEditMode);

			// Original payroll intervals are attached only outside edit mode, and only when the
			// payroll permission is enabled. This path reads the time set list, so it is skipped
			// when no payroll object is stored for the user.
			if (Session.PAYROLL_FEATURE_PERMISSION_ENABLED && mode != 2 && payRoll != null) {
				OriginalTimeInterval originalTimeInterval = new OriginalTimeInterval();
				for (PayRollTimeSet payRollTimeSet : payRoll.getTimeSetList()) {
					TimeInterval timeInterval = new TimeInterval(payRollTimeSet.getTimeIn(), payRollTimeSet.getTimeOut());
					originalTimeInterval.getTimeIntervals().add(timeInterval);
				}
				// The TypeToken keeps the list's element type for Gson. The JSON text is wrapped
				// in a JSONArray so the metadata holds an array rather than a quoted string.
				Type timeIntervalListType = new TypeToken<List<TimeInterval>>() {
				}.getType();
				JSONObject timeInterval = new JSONObject();

				String json = new Gson().toJson(originalTimeInterval.getTimeIntervals(), timeIntervalListType);
				timeInterval.put("originalTimeIntervals", new JSONArray(json));
				visitMetaDataObj.put("timeIntervals", timeInterval);
			}
			// Only new submissions carry form, store, time, duration, activity and location
			// metadata. The store id falls back to the storeId argument only when no Store is
			// given and that argument is positive.
			if (mode == 1) { //Submit (NEW)
			 	visitMetaDataObj.put("formId", formId);
				if (store != null) {
					visitMetaDataObj.put("storeId", store.getId());
				} else if (storeId > 0) {
					visitMetaDataObj.put("storeId", storeId);
				}
				String timeinIso8601Formatted = CommonUtils.getDateInStringFormatZ(timeIn);
				String timeoutIso8601Formatted = CommonUtils.getDateInStringFormatZ(timeOut);
				visitMetaDataObj.put("timeInDateTime", timeinIso8601Formatted);
				visitMetaDataObj.put("timeOutDateTime", timeoutIso8601Formatted);
				visitMetaDataObj.put("duration", formDuration);
				if (SyviTorApplication.getInstance().getSession().areActivitiesEnabled() && activityId != -1) {
					visitMetaDataObj.put("activityItemId", activityId);
				}
				if (dbid > 0) {
					visitMetaDataObj.put("storeVisitId", dbid);
				}
				// visitType 1 adds GPS data. Start values come from VisitLocationManager as
				// latitude, longitude, geofence distance and an inside flag, where any value above
				// 0 means inside. When a store exists but nothing was recorded, zeros and false
				// are sent instead.
				if (visitType == 1) {
					if (store != null) {
						final double[] values = VisitLocationManager.get(store.getId());
						if (values != null) {
							visitMetaDataObj.put("startGpsLatitude", values[0]);
							visitMetaDataObj.put("startGpsLongitude", values[1]);
							visitMetaDataObj.put("startGpsGeofenceDistance", values[2]);
							visitMetaDataObj.put("startVisitInsideGeofence", values[3] > 0);
						} else {
							visitMetaDataObj.put("startGpsLatitude", 0.00);
							visitMetaDataObj.put("startGpsLongitude", 0.00);
							visitMetaDataObj.put("startVisitInsideGeofence", false);
						}
					}

					visitMetaDataObj.put("endGpsLatitude", endingLocation.userLatitude);
					visitMetaDataObj.put("endGpsLongitude", endingLocation.userLongitude);
					// The end distance is sent only when both end coordinates are non-zero. The
					// inside flag is sent as the string "true" or "false", not as a boolean.
					if(endingLocation.userLatitude != 0.0 && endingLocation.userLongitude != 0.0) {
						visitMetaDataObj.put("endGpsGeofenceDistance", endingLocation.distanceInFeet);
					}
					visitMetaDataObj.put("endVisitInsideGeofence", endingLocation.isWithinFence() ? "true" : "false");
				}
			}
			Log.v("TESTLOGG", " visitMetaData " + visitMetaDataObj);
			requestObj.put("visitMetaData", visitMetaDataObj);
			String jsonString = requestObj.toString();
			Timber.tag("FormManager").d(jsonString);
			String requestUrl = "/organizations/" + session.orgId + "/visits";
			requestUrl = mode == 2 ? requestUrl+"/"+visitFormId :requestUrl + "/v2";
			MIJsonObjectRequest request = new MIJsonObjectRequest(requestUrl, requestObj, new com.android.volley.Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					//get new or existing visitId
					int visitId = response.optInt("visitId", -1);
					// Only a positive visitId counts as success. It is saved on the payroll
					// object, photo links are stored under it, and the timer for formId is
					// cleared; a missing visitId fails with code -1.
					if (visitId > 0) {
						if (payRoll != null) {
							payRoll.setVisitId(visitId);
							dataStorage.getPayRollDao().savePayRollObj(payRoll);
						}
						try {
							// A missing or non-string photoLinks entry throws JSONException, which
							// is only printed; success is still reported.
							DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getPhotoLinksDao()
									.setLinks(visitId, new Gson().fromJson(response.getString("photoLinks"), HashMap.class));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						taskSucceeded(SUBMIT_FORM, visitId);
						dataStorage.getTimerDao().clear(formId);
						Timber.tag("formIdForCounter-clear").e(String.valueOf(visitId));
					} else {
						taskFailed(SUBMIT_FORM, "No visit ID returned.", -1);
					}
				}
			}, new com.android.volley.Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (error == null) {
						taskFailed(SUBMIT_FORM, context.getResources().getString(R.string.error_contacting_server_message), -1);
						return;
					}
					// A 400 whose body parses with errorCode 300 is reported as success, using the
					// body's visitId or -1. Any other 400 triggers reauthenticateAsync and then
					// falls through to taskFailed with the HTTP status.
					if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
						if (error.networkResponse.data != null) {
							try {
								Type responseObj = new TypeToken<SubmitFormJsonError>() {
								}.getType();
								// The raw error bytes are decoded as UTF-8 before Gson parses
								// them.
								String jsonString = new String(error.networkResponse.data, "UTF-8");
								SubmitFormJsonError jsonObject = new Gson().fromJson(jsonString, responseObj);
								if (jsonObject.errorCode == 300) {
									JSONObject object = new JSONObject(jsonString);
									int visitId = object.optInt("visitId", -1);
									taskSucceeded(SUBMIT_FORM, visitId);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								reauthenticateAsync();
							}
						}
						reauthenticateAsync();
					}
					taskFailed(SUBMIT_FORM, VolleyErrorHelper.getMessage(error,context),
							error.networkResponse != null ? error.networkResponse.statusCode : -1);
				}
			});
			// 60 s timeout with zero retries, so the POST is sent only once.
			request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
			RestQueue.getInstance().addToRequestQueue(request);
		} catch (JSONException e) {
			// A JSONException while building the body is only printed; no request is queued and no
			// task callback fires.
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the auth token on a background task. A basic token is set first so the
	 * reauthenticate call can be made with it, and the session token returned in the body then
	 * replaces it.
	 */
	public void reauthenticateAsync(){

		AbstractTask<String, Response> task = new AbstractTask<String, Response>(this, RE_AUTHENTICATE) {
			@Override
			protected Response doInBackground(String... params) {
				try {

					/* Note! doInBackground is executed within a background thread  != UI thread! */

					String basicToken = AuthentManager.getInstance().basicAuthentString();
					TokenData.getInstance().setToken(basicToken);
					// NetworkUtils is reset after each setToken call, before the next Retrofit
					// instance is created.
					NetworkUtils.setNetwokUtils();
					LoginManager.AuthenticationController service = NetworkUtils.getRetrofitInstance().create(LoginManager.AuthenticationController.class);
					retrofit2.Call<ResponseBody> loginResponse = service.reauthenticate();
					retrofit2.Response<ResponseBody> response = loginResponse.execute();
					// A non-200 posts AuthorizationError and returns a failure without reading the
					// body.
					if (200 != response.code()) {
						EventBus.getDefault().post(new AuthorizationError());
						return new LoginResponse(new ServiceException(context.getString(R.string.invalid_credentials),
								context.getString(R.string.value_alert_title_oops)));
					}

					// On a 200 the body text becomes the new token, which is set, saved through
					// AuthentManager and applied. The task then returns null, while any exception
					// is returned wrapped in a LoginResponse.
					String token = response.body().string();
					TokenData.getInstance().setToken(token);
					AuthentManager.getInstance().saveToken(token);
					NetworkUtils.setNetwokUtils();
					return null;

				} catch (Exception e) {

					/* Return the exception occured during execution  */

					e.printStackTrace();
					return new LoginResponse(e);

				}
			}
		};
		task.execute();
	}


	/**
	 * Direct key lookup with explicit org and user ids instead of the session's; the store id here
	 * cannot be null.
	 */
	public FormKey retrieveFormKeyInProgress(int orgId, int userId, int storeId, int formId) {
		return formStorage.getFormKey(orgId, userId, storeId, formId,ServiceBroker.getInstance(context).getDomain());
	}

	/**
	 * Ad hoc key lookup for explicit org and user ids within the current domain.
	 */
	public FormKey retriveAdhocFormKeyInPrgoress(int orgId, int userId, int formId) {
		return formStorage.getAdHocFormKey(orgId, userId, formId,ServiceBroker.getInstance(context).getDomain());
	}
}
