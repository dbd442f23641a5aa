/*
 * Holds the logged-in user's profile, organization list, label overrides, permission rights and
 * password policy, and stores them as separate keys in one private SharedPreferences file. A
 * Session is built from a login profile, written with save(), and rebuilt later with load(), which
 * returns null when no user was saved. The permission array and the feature flags are static, so
 * every Session instance shares them. initializePermissions() derives the flags from the rights,
 * so it should run after setPermissions() and before save() for the stored flags to match the
 * rights. setPasswordPolicy() also saves at once.
 */
package com.syvitor.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.model.Permission;
import com.syvitor.manager.LoginManager;
import com.syvitor.model.json.GpsPingConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Session information
 */
public class Session implements Serializable {
	public static final String TAG = "com.syvitor.session";
	private static final long serialVersionUID = 2L;
	/**
	 * Taken from the application singleton when the class is first loaded, so that instance must
	 * already exist; save, load and clear all use this one file.
	 */
	private static SharedPreferences prefs = SyviTorApplication.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE);

	public int userId;
	public String userName;
	public String firstName;
	public String lastName;
	public String userFullName;
	public String timeZone;
	public String email;
	public int orgId;
	/**
	 * orgIdList and orgNameList are parallel: entry i of one pairs with entry i of the other, and
	 * save() assumes they have equal length.
	 */
	public int[] orgIdList;
	public String[] orgNameList;
	public boolean gpsPingAllowed = false;
	/**
	 * Milliseconds (setupGspPing converts from minutes); load() gives -1 when nothing was stored,
	 * while a new object starts at 0.
	 */
	public long gpsPingPeriod = 0L;
	/**
	 * Static, so it is shared by all instances: setPermissions() on any Session replaces it for
	 * every Session, and load() overwrites it only when a stored set exists.
	 */
	private static Permission[] permissions;
	/**
	 * Maps the text of a string resource to the organization's replacement text; getLabel() looks
	 * keys up here.
	 */
	public HashMap<String, String> labels;

	/**
	 * Feature flags start false and are computed by initializePermissions(), written by save() and
	 * restored by load(); being static, their values outlive any single Session object.
	 */
	public static boolean PERMISSION_VIEW_STORE_NICKNAME_FLAG = false;
	public static boolean PERMISSION_STORE_VIEW_NICKNAME_DOWNLINE = false;
	public static boolean PERMISSION_VIEW_SALES_GOALS = false;
	public static boolean PERMISSION_CHOOSE_FROM_GALLERY = false;
	public static boolean ALLOW_COPYPASTE_PREV_ANSWER = false;
	public static boolean ACTIVITIES_ENABLED = false;
	public static boolean OUT_OF_OFFICE_EVENT_MODIFY_RECEIVE_ALERTS = false;
	public static boolean PAYROLL_FEATURE_PERMISSION_ENABLED = false;
	public static boolean FORM_COUNT_PERMISSION_ENABLED = false;
	public static boolean CUSTOMER_CALLBACK_FEATURE_ENABLED = false;
	private PasswordPolicy passwordPolicy;


	private boolean temporaryPassword = false;

	public Session() {
	}

	/**
	 * Example: first "Jane", last "Doe" gives userFullName "Doe, Jane". The time zone is the
	 * device default, not a profile value. orgId is set only when there is exactly one
	 * organization; with zero or several it stays 0.
	 */
	public Session(LoginManager.UserProfile serviceResult, String username) {
		this.userId = serviceResult.getUserId();
		this.userName = username.trim();
		this.firstName = serviceResult.getFirstName();
		this.lastName = serviceResult.getLastName();
		this.userFullName = lastName + ", " + firstName;
		this.timeZone = TimeZone.getDefault().getDisplayName();
		this.email = serviceResult.getEmail();
		this.orgNameList = new String[serviceResult.getOrganizations().size()];
		this.orgIdList = new int[serviceResult.getOrganizations().size()];
		for(int i = 0 ; i < serviceResult.getOrganizations().size() ; i++){
			this.orgNameList[i] = serviceResult.getOrganizations().get(i).getOrgName();
			this.orgIdList[i] = serviceResult.getOrganizations().get(i).getId();
		}
		if(this.orgIdList.length == 1)
			this.orgId = this.orgIdList[0];

	}

	/**
	 * Save session information
	 */
	public void save() {
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		// Clearing first means keys left over from an earlier save, such as permissions or
		// password policy when these are now null, do not survive.
		editor.clear();
		editor.putInt("userId", this.userId);
		editor.putInt("orgId", this.orgId);
		if (userName != null)
			editor.putString("userName", userName.trim());
		editor.putString("firstName", this.firstName);
		editor.putString("lastName", this.lastName);
		editor.putString("userFullName", this.userFullName);
		editor.putString("timeZone", this.timeZone);
		editor.putString("email", this.email);
		// Keyed by org id, so Gson writes a JSON object like {"12":"North"}; two entries with the
		// same id collapse and the later name wins.
		HashMap<Integer, String> orgs = new HashMap<Integer, String>();
		for (int i = 0; i < this.orgIdList.length; i++){
			orgs.put(this.orgIdList[i], this.orgNameList[i]);
		}
		editor.putString("orgs", gson.toJson(orgs));
		editor.putString("labels", gson.toJson(this.labels));
		// Only the right string of each Permission is kept; duplicate rights collapse into one
		// entry of the set.
		Set<String> permissionsSettedMap = new HashSet<String>();
		if(permissions != null) {
			for (Permission permission : permissions) {
				permissionsSettedMap.add(permission.getPermissionRight());
			}
			editor.putStringSet("permissions", permissionsSettedMap);
		}

		editor.putBoolean("gpsPingAllowed", this.gpsPingAllowed);
		editor.putLong("gpsPingPeriod", this.gpsPingPeriod);
		editor.putBoolean("temporaryPassword", this.temporaryPassword);

		editor.putBoolean("PERMISSION_VIEW_STORE_NICKNAME_FLAG", this.PERMISSION_VIEW_STORE_NICKNAME_FLAG);
		editor.putBoolean("PERMISSION_STORE_VIEW_NICKNAME_DOWNLINE", this.PERMISSION_STORE_VIEW_NICKNAME_DOWNLINE);
		editor.putBoolean("PERMISSION_VIEW_SALES_GOALS", this.PERMISSION_VIEW_SALES_GOALS);
		editor.putBoolean("PERMISSION_CHOOSE_FROM_GALLERY", this.PERMISSION_CHOOSE_FROM_GALLERY);
		editor.putBoolean("ALLOW_COPYPASTE_PREV_ANSWER", this.ALLOW_COPYPASTE_PREV_ANSWER);
		editor.putBoolean("ACTIVITIES_ENABLED", this.ACTIVITIES_ENABLED);
		editor.putBoolean("OUT_OF_OFFICE_EVENT_MODIFY_RECEIVE_ALERTS", this.OUT_OF_OFFICE_EVENT_MODIFY_RECEIVE_ALERTS);
		editor.putBoolean("PAYROLL_FEATURE_PERMISSION_ENABLED", this.PAYROLL_FEATURE_PERMISSION_ENABLED);
		editor.putBoolean("FORM_COUNT_PERMISSION_ENABLED", this.FORM_COUNT_PERMISSION_ENABLED);
		editor.putBoolean("CUSTOMER_CALLBACK_FEATURE_ENABLED", this.CUSTOMER_CALLBACK_FEATURE_ENABLED);

		if(passwordPolicy != null) {
			editor.putInt("passwordLength", passwordPolicy.passwordLength);
			editor.putBoolean("requiresOneUpperCase", passwordPolicy.requiresOneUpperCase);
			editor.putBoolean("requiresOneLowerCase", passwordPolicy.requiresOneLowerCase);
			editor.putBoolean("requiresOneNumber", passwordPolicy.requiresOneNumber);
			editor.putBoolean("requiresOneSpecialCharacter", passwordPolicy.requiresOneSpecialCharacter);
			editor.putInt("numberOfRulesToApply", passwordPolicy.numberOfRulesToApply);
			editor.putInt("passwordExpirationPeriod", passwordPolicy.passwordExpirationPeriod);
			editor.putInt("numberOfPasswordRemembered", passwordPolicy.numberOfPasswordRemembered);
			editor.putInt("numberOfPasswordChangesAllowedPerDay", passwordPolicy.numberOfPasswordChangesAllowedPerDay);
			editor.putBoolean("allowMoreThanThreeRepeatingCharacters", passwordPolicy.allowMoreThanThreeRepeatingCharacters);
			editor.putBoolean("sendUsernamePasswordInSeparateEmails", passwordPolicy.sendUsernamePasswordInSeparateEmails);
		}

		// apply() updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	/**
	 * Load session information
	 */
	public static Session load() {
		Session session = new Session();
		Gson gson = new Gson();
		session.userId = prefs.getInt("userId", -1);
		// save() always writes userId, so -1 means nothing was saved and callers receive null.
		if(session.userId == -1) return null;
		session.orgId = prefs.getInt("orgId", -1);
		session.userName = prefs.getString("userName", "");
		session.firstName = prefs.getString("firstName", "");
		session.lastName = prefs.getString("lastName", "");
		session.userFullName = prefs.getString("userFullName", "");
		session.timeZone = prefs.getString("timeZone", "");
		session.email = prefs.getString("email", "");
		// Gson with the raw HashMap type keeps JSON names as strings, so ids are parsed back with
		// Integer.parseInt; the order of the rebuilt arrays follows HashMap iteration, not the
		// order from login.
		HashMap<String, String> orgs = gson.fromJson(prefs.getString("orgs", null), HashMap.class);
		session.orgIdList = new int[orgs.size()];
		session.orgNameList = new String[orgs.size()];
		String[] orgIds = orgs.keySet().toArray(new String[] {});
		for(int i = 0 ; i < orgIds.length ; i++){
			session.orgIdList[i] = Integer.parseInt(orgIds[i]);
			session.orgNameList[i] = orgs.get(orgIds[i]);
		}
		session.labels = gson.fromJson(prefs.getString("labels", null), HashMap.class);
		// Each Permission is rebuilt with only its right string; if no set is stored, the static
		// array keeps whatever it already held.
		Set<String> permissionGetSet = prefs.getStringSet("permissions", null);
		if(permissionGetSet != null) {
			permissions = new Permission[permissionGetSet.size()];
			String[] permissionArray = permissionGetSet.toArray(new String[]{});
			for (int i = 0; i < permissions.length; i++) {
				permissions[i] = new Permission();
				permissions[i].setPermissionRight(permissionArray[i]);
			}
		}

		session.gpsPingAllowed = prefs.getBoolean("gpsPingAllowed", false);
		session.gpsPingPeriod = prefs.getLong("gpsPingPeriod", -1);
		session.temporaryPassword = prefs.getBoolean("temporaryPassword", false);

		PERMISSION_VIEW_STORE_NICKNAME_FLAG = prefs.getBoolean("PERMISSION_VIEW_STORE_NICKNAME_FLAG", false);
		PERMISSION_STORE_VIEW_NICKNAME_DOWNLINE = prefs.getBoolean("PERMISSION_STORE_VIEW_NICKNAME_DOWNLINE", false);
		PERMISSION_VIEW_SALES_GOALS = prefs.getBoolean("PERMISSION_VIEW_SALES_GOALS", false);
		PERMISSION_CHOOSE_FROM_GALLERY = prefs.getBoolean("PERMISSION_CHOOSE_FROM_GALLERY", false);
		ALLOW_COPYPASTE_PREV_ANSWER = prefs.getBoolean("ALLOW_COPYPASTE_PREV_ANSWER", false);
		ACTIVITIES_ENABLED = prefs.getBoolean("ACTIVITIES_ENABLED", false);
		OUT_OF_OFFICE_EVENT_MODIFY_RECEIVE_ALERTS = prefs.getBoolean("OUT_OF_OFFICE_EVENT_MODIFY_RECEIVE_ALERTS", false);
		PAYROLL_FEATURE_PERMISSION_ENABLED = prefs.getBoolean("PAYROLL_FEATURE_PERMISSION_ENABLED", false);
		FORM_COUNT_PERMISSION_ENABLED = prefs.getBoolean("FORM_COUNT_PERMISSION_ENABLED", false);
		CUSTOMER_CALLBACK_FEATURE_ENABLED = prefs.getBoolean("CUSTOMER_CALLBACK_FEATURE_ENABLED", false);

		// A policy object is always built, with zero or false for keys never written;
		// setPasswordPolicy() then calls save(), so loading writes the whole store back.
		PasswordPolicy passwordPolicy = new PasswordPolicy();
		passwordPolicy.passwordLength =  prefs.getInt("passwordLength", 0);
		passwordPolicy.requiresOneUpperCase = prefs.getBoolean("requiresOneUpperCase", false);
		passwordPolicy.requiresOneLowerCase = prefs.getBoolean("requiresOneLowerCase", false);
		passwordPolicy.requiresOneNumber = prefs.getBoolean("requiresOneNumber", false);
		passwordPolicy.requiresOneSpecialCharacter = prefs.getBoolean("requiresOneSpecialCharacter", false);
		passwordPolicy.numberOfRulesToApply = prefs.getInt("numberOfRulesToApply", 0);
		passwordPolicy.passwordExpirationPeriod = prefs.getInt("passwordExpirationPeriod", 0);
		passwordPolicy.numberOfPasswordRemembered = prefs.getInt("numberOfPasswordRemembered", 0);
		passwordPolicy.numberOfPasswordChangesAllowedPerDay = prefs.getInt("numberOfPasswordChangesAllowedPerDay", 0);
		passwordPolicy.allowMoreThanThreeRepeatingCharacters = prefs.getBoolean("allowMoreThanThreeRepeatingCharacters", false);
		passwordPolicy.sendUsernamePasswordInSeparateEmails = prefs.getBoolean("sendUsernamePasswordInSeparateEmails", false);
		session.setPasswordPolicy(passwordPolicy);
		return session;
	}

	public void setupGspPing(GpsPingConfig gpsPingConfig) {
		// Example: a period of 15 minutes is stored as 15 * 60 * 1000 = 900000 ms; the 60L operand
		// makes the product long.
		this.gpsPingAllowed = gpsPingConfig.gpsPingAllowed;
		// Period is given in minutes, stored in milliseconds
		this.gpsPingPeriod = gpsPingConfig.gpsPingPeriod * 60L * 1000L;
	}

	public boolean isTemporaryPassword() {
		return temporaryPassword;
	}

	public void setTemporaryPassword(boolean temporaryPassword) {
		this.temporaryPassword = temporaryPassword;
	}

	/**
	 * Get display name
	 */
	public String displayName() {
		// Gives "Jane Doe", unlike userFullName, which gives "Doe, Jane".
		return this.firstName + " " + this.lastName;
	}

	/**
	 * Resets the shared flags and sets them again from the shared permission rights.
	 */
	public void initializePermissions() {
		// Resetting first turns off any right that is gone since the previous call.
		PERMISSION_VIEW_STORE_NICKNAME_FLAG = false;
		PERMISSION_STORE_VIEW_NICKNAME_DOWNLINE = false;
		PERMISSION_VIEW_SALES_GOALS = false;
		PERMISSION_CHOOSE_FROM_GALLERY = false;
		ALLOW_COPYPASTE_PREV_ANSWER = false;
		ACTIVITIES_ENABLED = false;
		OUT_OF_OFFICE_EVENT_MODIFY_RECEIVE_ALERTS = false;
		PAYROLL_FEATURE_PERMISSION_ENABLED = false;
		FORM_COUNT_PERMISSION_ENABLED = false;
		CUSTOMER_CALLBACK_FEATURE_ENABLED = false;

		// With no rights every flag stays false; rights not listed below are ignored.
		if (permissions == null) return;
		for (Permission permission : permissions) {
			switch(permission.getPermissionRight()){
				case "ALLOW_COPYPASTE_PREV_ANSWER": ALLOW_COPYPASTE_PREV_ANSWER = true; break;
				case "STORE_VIEW_NICKNAME_DEVICE": PERMISSION_VIEW_STORE_NICKNAME_FLAG = true; break;
				case "SALES_GOALS_VIEW": PERMISSION_VIEW_SALES_GOALS = true; break;
				case "CHOOSE_FROM_GALLERY": PERMISSION_CHOOSE_FROM_GALLERY = true; break;
				case "STORE_VIEW_NICKNAME_DOWNLINE_DEVICE": PERMISSION_STORE_VIEW_NICKNAME_DOWNLINE = true; break;
				case "ACTIVITY": ACTIVITIES_ENABLED = true; break;
				case "OUT_OF_OFFICE_EVENT_MODIFY_RECEIVE_ALERTS" : OUT_OF_OFFICE_EVENT_MODIFY_RECEIVE_ALERTS = true; break;
				// Both payroll rights fall through to the same flag.
				case "PAYROLL_USER" :
				case "PAYROLL_ADMIN" : PAYROLL_FEATURE_PERMISSION_ENABLED = true; break;
				case "DISPLAY_FORM_COUNT": FORM_COUNT_PERMISSION_ENABLED = true; break;
				case "CUSTOMER_CALLBACK": CUSTOMER_CALLBACK_FEATURE_ENABLED = true; break;
			}
		}
	}

	@Override
	public String toString() {
		return userFullName;
	}

	/**
	 * Replace label by label defined by organization
	 */
	public String getLabel(Context context, int bundleResource, int defaultResource) {
		// The key is the resource text itself; an organization entry for that text wins, otherwise
		// the defaultResource text is returned.
		String key = context.getString(bundleResource);
		if (labels != null && labels.containsKey(key)) {
			return labels.get(key);
		}
		return context.getString(defaultResource);
	}

	public static void clear() {
		// Removes the stored keys only; the static permissions and flags in memory keep their
		// values.
		prefs.edit().clear().apply();
	}

	public Permission[] getPermissions() {
		return permissions;
	}

	public void setPermissions(Permission[] permissions) {
		// Assigns the static field, so the change is seen through every instance.
		Session.permissions = permissions;
	}

	public void setPasswordPolicy(PasswordPolicy passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
		// Saves at once, writing every field of this instance along with the policy.
		this.save();
	}

	public boolean isFormCountEnabled(){
		// This getter and those below read the shared static flags, not per-instance state.
		return FORM_COUNT_PERMISSION_ENABLED;
	}

	public PasswordPolicy getPasswordPolicy()
	{
		return passwordPolicy;
	}

	public boolean areActivitiesEnabled() {
		return ACTIVITIES_ENABLED;
	}

	public boolean areOOOEventsEnabled() {
		return OUT_OF_OFFICE_EVENT_MODIFY_RECEIVE_ALERTS;
	}

	public boolean isPayrollEnabled() {
		return PAYROLL_FEATURE_PERMISSION_ENABLED;
	}

	public boolean isCustomerCallbackFeatureEnabled() {
		return CUSTOMER_CALLBACK_FEATURE_ENABLED;
	}
}
