/*
 * Stores payroll objects per user and form in the "PAYROLL" preferences file, serializing each
 * object, encrypting it with Blowfish under KEY and saving the bytes as text under a key built
 * from user id and form id. The form id is also saved under "formId" and held in a static field
 * shared by all instances, and reads load it from preferences first. A failure in encrypting or
 * decrypting is printed and turned into a null result rather than thrown to callers.
 */
package com.syvitor.datastore.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.model.form.PayRoll;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.SerializationUtils;

public class PayRollDao {

  private static final String KEY = "PAYROLL_KEY_PLACEHOLDER";
  private static int formId;
  SharedPreferences sharedPreferences;
  private SyviTorApplication application;

  public PayRollDao() {
    application = SyviTorApplication.getInstance();
    sharedPreferences = SyviTorApplication.getInstance().getSharedPreferences("PAYROLL", Context.MODE_PRIVATE);
  }

  public void savePayRollObj(PayRoll payRoll) {
    SharedPreferences.Editor e = sharedPreferences.edit();

    // formId is taken from the payroll only while it is still 0, so later saves reuse the first
    // form id.
    if (formId == 0) {
      formId = payRoll.getFormId();
    }
    e.putInt("formId", formId);

    // Encrypted bytes are stored in Arrays.toString form, e.g. "[1, -2, 3]"
    byte[] encryptData = encryptData(payRoll);
    if (encryptData != null) {
      // The key concatenates user id and form id without a separator; user 12 with form 3 gives
      // "123".
      e.putString(payRoll.getUserId() + String.valueOf(formId), Arrays.toString(encryptData));
    }
    e.apply();
  }

  public PayRoll getPayrollObj(int userId) {
    formId = sharedPreferences.getInt("formId", 0);
    String data = sharedPreferences.getString(String.valueOf(userId) + formId, "");
    if (data != null && !data.isEmpty()) {
      // Dropping the brackets and splitting on ", " turns "1, -2, 3" into the bytes 1, -2 and 3.
      data = data.substring(1, data.length() - 1);
      String[] dataToken = data.split(", ");
      byte[] dataByte = new byte[dataToken.length];
      for (int i = 0; i < dataToken.length; i++) {
        dataByte[i] = Byte.parseByte(dataToken[i]);
      }
      return decrypt(dataByte);
    }
    return null;
  }

  private PayRoll decrypt(byte[] encryptData) {
    try {
      return decrypt(encryptData, KEY);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private byte[] encryptData(PayRoll payrollUser) {
    try {
      return encrypt(payrollUser, KEY);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static byte[] encrypt(PayRoll payrollUser, String strKey) throws Exception {
    try {
      SecretKeySpec skeyspec = new SecretKeySpec(strKey.getBytes(), "Blowfish");
      Cipher cipher = Cipher.getInstance("Blowfish");
      cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
      byte[] encrypted = cipher.doFinal(SerializationUtils.serialize(payrollUser));
      return encrypted;
    } catch (Exception e) {
      e.printStackTrace();
      throw new Exception(e);
    }
  }

  public static PayRoll decrypt(byte[] encrypted, String strKey) throws Exception {
    try {
      SecretKeySpec skeyspec = new SecretKeySpec(strKey.getBytes(), "Blowfish");
      Cipher cipher = Cipher.getInstance("Blowfish");
      cipher.init(Cipher.DECRYPT_MODE, skeyspec);
      byte[] decrypted = cipher.doFinal(encrypted);
      return SerializationUtils.deserialize(decrypted);
    } catch (Exception e) {
      e.printStackTrace();
      throw new Exception(e);
    }
  }

  public void clear() {
    sharedPreferences.edit().clear().apply();
  }

  /**
   * Uses the formId last loaded or saved, so it removes the entry for that form only.
   */
  public void clear(int userId) {
    sharedPreferences.edit().remove(String.valueOf(userId) + formId).apply();
  }
}
