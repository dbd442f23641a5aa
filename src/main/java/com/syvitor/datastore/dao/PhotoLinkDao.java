/*
 * Persists a map of photo links per visit as a JSON string in the "PhotoLinkDao" preferences file,
 * keyed by the visit id in decimal.
 */
package com.syvitor.datastore.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syvitor.common.SyviTorApplication;

import java.util.HashMap;

public class PhotoLinkDao {

  public static final String TAG = "PhotoLinkDao";
  SharedPreferences prefs;

  public PhotoLinkDao() {
    prefs = SyviTorApplication.getInstance()
      .getSharedPreferences(TAG, Context.MODE_PRIVATE);
  }

  public HashMap<String, String> getLinks(long visitId) {

    String linkJson = prefs.getString(String.valueOf(visitId), "");
    // With no stored entry the JSON is empty and Gson returns null.
    return (new Gson()).fromJson(linkJson, HashMap.class);
  }

  public void setLinks(long visitId, HashMap<String, String> links) {
    SharedPreferences.Editor editor = prefs.edit();
    String linkJson = (new Gson()).toJson(links);
    editor.putString(visitId + "", linkJson);
    editor.apply();
  }

  /**
   * Takes the key as a string, so callers must pass the same decimal form that setLinks wrote.
   */
  public void removeLinks(String visitId) {

    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(visitId);
    editor.apply();
  }
}
