/*
 * Stores form signatures as JSON strings in one preferences file per store and form pair, each
 * keyed by the signature id in decimal. Single reads, lists, single deletes and clearing all work
 * on that one file, so signatures of different forms never mix.
 */
package com.syvitor.datastore.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.model.Signature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignatureDao {

  private static final String TAG = "SignatureDao";
  public static final String SIGNATURE = "SIGNATURE-";

  public synchronized void create(long storeId, long formId, Signature signature) {
    getPrefs(storeId, formId).edit()
        .putString(String.valueOf(signature.getId()), signature.toJson())
        .apply();
  }

  /**
   * The id is turned into its decimal string to match the key written by create.
   */
  public synchronized Signature getSignature(long storeId, long formId, long signatureId) {
    return (Signature) Signature.fromJson(getPrefs(storeId, formId).getString(String.valueOf(signatureId),
        ""));
  }

  public synchronized List<Signature> getSignatures(long storeId, long formId) {
    List<Signature> list = new ArrayList<>();
    // The cast assumes every value in the file is a string written by create; the order of the
    // result follows getAll and is not fixed.
    Map<String, String> map = (Map<String, String>) getPrefs(storeId, formId).getAll();
    for (String e : map.values()) {
      list.add(Signature.fromJson(e));
    }
    return list;
  }

  public synchronized void delete(long storeId, long formId, long signatureId) {
    getPrefs(storeId, formId).edit().remove(String.valueOf(signatureId)).apply();
  }

  public synchronized void deleteAllFormSignatures(long storeId, long formId) {
    getPrefs(storeId, formId).edit().clear().apply();
  }

  private SharedPreferences getPrefs(long storeId, long formId) {
    // storeId and formId are joined with a dash. For example, store 5 and form 9 give the file
    // "SIGNATURE-5-9".
    return SyviTorApplication.getInstance()
        .getSharedPreferences(SIGNATURE + storeId + "-" + formId, Context.MODE_PRIVATE);
  }
}
