/*
 * Base for managers that run background tasks and broadcast how they end. Each manager holds the
 * application context and the current user's DataStore, plus a set of ManagerListener objects.
 * taskSucceeded, taskFailed and taskCancelled relay an outcome to every listener, tagged with one
 * of the integer task keys below. createMyReqErrorListener turns Volley errors into taskFailed
 * calls.
 */
package com.syvitor.manager;

import android.content.Context;

import com.android.volley.VolleyError;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.service.VolleyErrorHelper;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class AbstractManager {
	protected SyviTorApplication context;
	protected DataStore dataStorage;
	
	/**
	 * Task keys tell listeners which operation a callback belongs to. They must stay distinct,
	 * including the non-sequential values from 144 upward, because two tasks with the same key
	 * could not be told apart.
	 */
	public static final int REGISTER_FORM_TO_DB_TASK = 1;
	public static final int SAVE_FORM_RECORDS_TO_DB_TASK = 2;
	public static final int DOWNLOAD_STORE_LIST_VISIT_DETAILS = 3;
	public static final int DOWNLOAD_STORE_DETAILS = 4;
	public static final int DOWNLOAD_COUNTRY_AND_STATE_LIST = 5;
	public static final int ADD_VISIT = 6;
	public static final int GET_VISIT_LIST = 7;
	public static final int GET_TODAY_SCHEDULE_FROM_HOME_ACTIVITY = 8;

	public static final int STORE_VISIT_INOUT_STORE_FORM = 9;
	public static final int CERTIFY_STORE = 10;
	public static final int EDIT_STORE = 11;
	public static final int GET_STORE_DETAILS = 12;
	public static final int GET_STORE_LIST = 13;
	public static final int GET_CONTACT_LIST = 14;
	public static final int EDIT_CONTACT = 15;
	public static final int GET_ALERT_CONFIG = 16;
	public static final int SUBMIT_ALERT_CONFIG = 17;
	public static final int LOGOUT_TASK = 18;
	public static final int RECOVER_PASSWORD = 19;
	public static final int CHANGE_PASSWORD = 20;
	public static final int GET_GROUP_LIST = 21;
	public static final int GET_GEOFENCE_REPORT_FORM_DETAILS = 22;
	public static final int EDIT_TASK = 23;
	public static final int GET_TASK_LIST = 24;
	public static final int ADD_HELP_TICKET = 25;
	public static final int GET_ADHOC_FORM_LIST = 26;
	public static final int GET_FORM_DEFINITION = 27;
	public static final int GET_FORM_LIST = 28;
	public static final int GET_FORM_RECORD = 29;
	public static final int SUBMIT_FORM = 30;
	public static final int GET_TODAY_SCHEDULE_FROM_STORE_SUMMARY_ACTIVITY = 31;
	public static final int GET_GEOFENCE_REPORT_STORE_SUMMARY = 32;
	public static final int GET_GEOFENCE_REPORT_STORE_FORM = 33;
	public static final int STORE_VISIT_INOUT_STORE_SUMMARY = 34;
	public static final int DOWNLOAD_STORE_LIST_FOR_VISIT_LIST = 35;
	public static final int GET_ASSIGNED_STORE_LIST = 36;
	public static final int LOGIN_TASK = 37;
	public static final int DOWNLOAD_ORG_DETAILS = 38;
	public static final int DOWNLOAD_ACCESS_PERMISSION = 39;
	public static final int GET_VISIT_COUNTER_DETAILS = 40;
	public static final int GET_VISIT_COUNTER_STATUS = 41;
	public static final int GET_METRICS_DETAILS = 42;
	public static final int GET_METRICS_STATUS = 43;
	public static final int REGISTER_DEVICE_USER_AND_UPDATE_TOKEN = 44;
	public static final int GET_FULL_TASK = 45;
	public static final int UPDATE_STORE_NICKNAME = 46;
	public static final int UPDATE_STORE_PHONE_NUMBER = 47;
	public static final int UPDATE_STORE_TIMING = 48;

	public static final int UPDATE_STORE_EMAIL = 49;

	public static final int RE_AUTHENTICATE = 1113;

	
	public static final int CHECK_VERSION = 1112;

	public static final int GET_VISIT_DETAILS = 146;

	public static final int GET_PICTURE_CATEGORIES = 147;

	public static final int GET_GPS_PING_CONFIG = 148;

	public static final int GET_FORM_COUNT = 150;

	public static final int UPDATE_VISIT = 145;
	public static final int DELETE_VISIT = 144;

	/**
	 * Because this is a HashSet, adding the same listener twice registers it once, and
	 * notification order is unspecified. The set holds strong references, so a listener receives
	 * callbacks until it is removed.
	 */
	private final Set<ManagerListener> listeners = new HashSet<ManagerListener>();

	public SyviTorApplication getContext() {
		return context;
	}

	/**
	 * Keeps the application context rather than the one passed in. The application must be a
	 * SyviTorApplication, and a session must exist because the DataStore is chosen by its
	 * userId.
	 */
	public AbstractManager(Context context){
    	this.context = (SyviTorApplication) context.getApplicationContext();
    	this.dataStorage=DataStore.getInstance(this.context.getSession().userId);
	}
	
	/**
	 * Add a Object that will be informed of the actions coded here 
	 */
	public void addListener(ManagerListener listener){
		listeners.add(listener);
	}
	
	public void removeListener(ManagerListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * Listeners must not add or remove listeners from inside a callback, because the HashSet
	 * iterator would throw ConcurrentModificationException.
	 */
	public void taskSucceeded(int key, Object data){
		// Logs the listener count before notifying, which shows when a result arrives with nobody
		// registered.
		Timber.tag("No of listeners").i(listeners.size()+"");
		for (ManagerListener listener : listeners) {
			listener.taskSucceeded(key, data);
		}
	}
	
	public void taskFailed(int key, String message, int errorCode){
		for (ManagerListener listener : listeners) {
			listener.taskFailed(key, message, errorCode);
		}
	}
	
	public void taskCancelled(int key){
		for (ManagerListener listener : listeners) {
			listener.taskCancelled(key);
		}
	}
	
	/**
	 * Listens to errorResponse in request and delegates to interested task 
	 */
	protected com.android.volley.Response.ErrorListener createMyReqErrorListener(final int type) {      
	    return new com.android.volley.Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	// -1 marks a Volley error with no HTTP response, such as a timeout or no
	        	// connection. Otherwise the server status is used, for example 500.
	        	int responseCode=-1;
	        	if(error.networkResponse!=null)
	        		responseCode = error.networkResponse.statusCode;
	            // The user-facing text comes from VolleyErrorHelper, which gets the error and the
	            // application context.
	            taskFailed(type, VolleyErrorHelper.getMessage(error, context
	                    ),responseCode);
	        }
	    };
	}

}
