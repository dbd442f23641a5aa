/*
 * Persists form instances in SQLite across five tables: form_key rows, their field rows in
 * form_record, pictures in picture_record, categories in category_record, and picture-to-category
 * links in picture_category. The outer class gets every database handle from the shared
 * DatabaseHelper and exposes add, query, update and delete operations. The nested table classes
 * supply the SQL text, the ContentValues and the cursor-to-object mapping for those operations.
 * The id returned by addFormKey is the formKeyId that field and picture rows store; those child
 * rows reference form_key with ON DELETE CASCADE. On read, field rows become typed FieldData
 * objects by their type string, PictureField fields get their active pictures attached, and each
 * picture gets its categories through a join.
 */
package com.syvitor.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.syvitor.manager.FormAlarmManager;
import com.syvitor.model.form.BarcodeData;
import com.syvitor.model.form.Category;
import com.syvitor.model.form.CheckBoxData;
import com.syvitor.model.form.ComboBoxData;
import com.syvitor.model.form.CounterData;
import com.syvitor.model.form.FieldData;
import com.syvitor.model.form.FormKey;
import com.syvitor.model.form.InformationData;
import com.syvitor.model.form.InformationalPictureData;
import com.syvitor.model.form.LabelData;
import com.syvitor.model.form.MultiTextData;
import com.syvitor.model.form.OptionFieldData;
import com.syvitor.model.form.PictureGroupData;
import com.syvitor.model.form.PictureItem;
import com.syvitor.model.form.RadioButtonData;
import com.syvitor.model.form.SectionData;
import com.syvitor.model.form.SignatureData;
import com.syvitor.model.form.SingleTextData;
import com.syvitor.model.form.StopWatchContent;
import com.syvitor.model.form.StopWatchData;
import com.syvitor.model.form.TimeStampData;
import com.syvitor.model.form.WorkflowData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Holds no state besides the helper, so each call fetches a fresh handle from it and all five
 * tables are reached through this one object.
 */
public class FormDatabaseHelper implements EntityDatabaseHelper {

  private static final String TAG = "MI-FormStorage";
  /**
   * Source of every readable and writable handle used below; it is the same helper this instance
   * registers with.
   */
  private final DatabaseHelper dbHelper;

  public FormDatabaseHelper(DatabaseHelper dbHelper) {
    this.dbHelper = dbHelper;
    // Hands this instance to the shared helper; the onCreate and onUpgrade overrides below are the
    // EntityDatabaseHelper callbacks it can invoke.
    dbHelper.registerStorage(this);
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    Timber
        .tag(TAG)
        .e("onCreate() called with: db = [" + db.getVersion() + "]");
    // Dropping first lets onCreate also act as a full reset, and IF EXISTS keeps the drops
    // harmless on a fresh database.
    db.execSQL("DROP TABLE IF EXISTS " + FormKeyTable.TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + FieldRecordTable.TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + PictureRecordTable.TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + CategoryRecordTable.TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + PictureCategoryTable.TABLE);
    // form_key is created before the tables whose foreign keys point at it, and picture_record and
    // category_record come before picture_category, which references both.
    db.execSQL(FormKeyTable.getCreateStatement());
    // The unique index makes addFormKey fail for a second row with the same org, user, store,
    // form, domain, visit and group. In a SQLite unique index NULLs never compare equal, so two
    // rows that differ only by a null store or group id do not conflict.
    db.execSQL("CREATE UNIQUE INDEX " + "FORM_KEY_INDEX"
        + " ON " + FormKeyTable.TABLE
        + " (" + FormKeyTable.ORGID + ", " + FormKeyTable.USERID + ", " + FormKeyTable.STOREID + ", "
        + FormKeyTable.FORMID + ", " + FormKeyTable.DOMAIN
        + ", " + FormKeyTable.VISITID + ", " + FormKeyTable.GROUPID + ")");
    db.execSQL(FieldRecordTable.getCreateStatement());
    db.execSQL(PictureRecordTable.getCreateStatement());
    db.execSQL(CategoryRecordTable.getCreateStatement());
    db.execSQL(PictureCategoryTable.getCreateStatement());
  }

  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    Timber
        .tag(TAG)
        .e("onUpgrade() called with: db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = ["
            + newVersion + "]");
    // Every version change discards all stored keys, fields, pictures and categories; nothing is
    // carried over. onCreate repeats these drops, which IF EXISTS makes harmless.
    db.execSQL("DROP TABLE IF EXISTS " + FormKeyTable.TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + FieldRecordTable.TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + PictureRecordTable.TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + CategoryRecordTable.TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + PictureCategoryTable.TABLE);
    onCreate(db);
  }

  /**
   * Returns the new row id, which callers store as the form key id of field and picture rows.
   * Returns -1 when the insert throws, for example on a conflict with the unique index built in
   * onCreate.
   */
  public long addFormKey(final FormKey formKey) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    long formId = -1;
    try {
      final ContentValues cv = new ContentValues();
      FormKeyTable.populateContentValues(cv, formKey);
      // insertOrThrow rather than insert, so a conflict reaches the catch and formId stays -1.
      formId = db.insertOrThrow(FormKeyTable.TABLE, null, cv);
    } catch (Exception e) {
      e.printStackTrace();
      Timber
          .tag(TAG)
          .e("There already exists a form in progress for Org: " + formKey
              .getOrgId() + " User: " + formKey.getUserId());
    }
    return formId;
  }

  /**
   * The where clause and its argument array are built from the same optional parameters, so
   * placeholders and values line up; a null storeId or domain drops that condition entirely rather
   * than matching NULL. Returns the first matching key or null.
   */
  public FormKey getFormKey(final int orgId, final int userId, final Integer storeId,
      final int formId, final String domain) {
    final String where = FormKeyTable.getWhereStatement(orgId, userId, storeId, formId, domain);
    final String[] whereArgs = FormKeyTable.getWhereArgs(orgId, userId, storeId, formId, domain);
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    final Cursor c = db.query(FormKeyTable.TABLE, null, where, whereArgs, null, null, null);
    try {
      // Only the first row is read; once optional conditions are dropped several rows can match,
      // and the others are ignored.
      if (c.moveToFirst()) {
        return FormKeyTable.readFormKey(c);
      }
      return null;
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Same lookup as getFormKey with the store condition omitted, so store_id is not tested at all,
   * neither for NULL nor for a value. Returns the first match or null.
   */
  public FormKey getAdHocFormKey(int orgId, int userId, int formId, String domain) {
    final String whereStatement;
    final String[] whereArgs;
    whereStatement = FormKeyTable.getWhereStatement(orgId, userId, null, formId, domain);
    whereArgs = FormKeyTable.getWhereArgs(orgId, userId, null, formId, domain);
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    final Cursor cursor = db.query(FormKeyTable.TABLE, null, whereStatement, whereArgs, null, null,
        null);
    try {
      if (cursor.moveToFirst()) {
        return FormKeyTable.readFormKey(cursor);
      }

      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Lists the user's keys with formId always omitted; store and domain narrow the result only when
   * non-null. Returns an immutable empty list when nothing matches and a new ArrayList otherwise.
   */
  public List<FormKey> getFormKeys(final int orgId, final int userId, final Integer store,
      final String domain) {
    final String whereStatement;
    final String[] whereArgs;
    whereStatement = FormKeyTable.getWhereStatement(orgId, userId, store, null, domain);
    whereArgs = FormKeyTable.getWhereArgs(orgId, userId, store, null, domain);

    final SQLiteDatabase db = dbHelper.getReadableDatabase();

    final Cursor c = db.query(FormKeyTable.TABLE, null, whereStatement, whereArgs, null, null,
        null);

    try {
      if (c.moveToFirst()) {
        final List<FormKey> forms = new ArrayList<>();
        do {
          final FormKey info = FormKeyTable.readFormKey(c);
          forms.add(info);
        } while (c.moveToNext());
        return forms;
      }
      return Collections.emptyList();
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Every key of the user in the organisation, whatever its store, form, domain or visit.
   */
  public List<FormKey> getFormKeysAll(final int orgId, final int userId
  ) {
    final String whereStatement;
    final String[] whereArgs;
    whereStatement = FormKeyTable.getWhereStatementAll(orgId, userId);
    whereArgs = FormKeyTable.getWhereArgsAll(orgId, userId);

    final SQLiteDatabase db = dbHelper.getReadableDatabase();

    final Cursor c = db.query(FormKeyTable.TABLE, null, whereStatement, whereArgs, null, null,
        null);

    try {
      if (c.moveToFirst()) {
        final List<FormKey> forms = new ArrayList<>();
        do {
          final FormKey info = FormKeyTable.readFormKey(c);
          forms.add(info);
        } while (c.moveToNext());
        return forms;
      }
      return Collections.emptyList();
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Uses the six-argument builders. mVisitId is an int boxed to a non-null Integer, so a visit_id
   * condition is always added. A visit id of 0 therefore matches only rows stored with 0, not rows
   * with NULL, even though readFormKey turns NULL into 0.
   */
  public List<FormKey> getFormKeysForVisit(final int orgId, final int userId,
      final Integer store, final String formDomain, int mVisitId) {
    final String whereStatement;
    final String[] whereArgs;
    whereStatement = FormKeyTable
        .getWhereStatement(orgId, userId, store, null, formDomain, mVisitId);
    whereArgs = FormKeyTable
        .getWhereArgs(orgId, userId, store, null, formDomain, mVisitId);
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    final Cursor c = db.query(FormKeyTable.TABLE, null, whereStatement, whereArgs, null, null,
        null);
    try {
      if (c.moveToFirst()) {
        final List<FormKey> forms = new ArrayList<>();
        do {
          final FormKey info = FormKeyTable.readFormKey(c);
          forms.add(info);
        } while (c.moveToNext());
        return forms;
      }
      return Collections.emptyList();
    } finally {
      if (c != null) {
        c.close();
      }
    }

  }

  /**
   * Keys tied to some store. The clause tests store_id IS NOT NULL, which takes no argument, so
   * the arguments come from getWhereArgsWithoutStore to keep the placeholder count equal.
   */
  public List<FormKey> getVisitFormKeys(final int orgId, final int userId,
      final String formDomain) {

    final String whereStatement;
    final String[] whereArgs;
    whereStatement = FormKeyTable
        .getWhereStatementIsNotNull(orgId, userId, null, formDomain);
    whereArgs = FormKeyTable
        .getWhereArgsWithoutStore(orgId, userId, null, formDomain);
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    final Cursor c = db.query(FormKeyTable.TABLE, null, whereStatement, whereArgs, null, null,
        null);
    try {
      if (c.moveToFirst()) {
        final List<FormKey> forms = new ArrayList<>();
        do {
          final FormKey info = FormKeyTable.readFormKey(c);
          forms.add(info);
        } while (c.moveToNext());
        return forms;
      }
      return Collections.emptyList();
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Counterpart of getVisitFormKeys for keys whose store_id IS NULL; the store parameter is never
   * read.
   */
  public List<FormKey> getAdHocFormKeys(final int orgId, final int userId, final Integer store,
      final String formDomain) {

    final String whereStatement;
    final String[] whereArgs;
    whereStatement = FormKeyTable
        .getWhereStatementIsNull(orgId, userId, null, formDomain);
    whereArgs = FormKeyTable
        .getWhereArgsWithoutStore(orgId, userId, null, formDomain);
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    final Cursor c = db.query(FormKeyTable.TABLE, null, whereStatement, whereArgs, null, null,
        null);
    try {
      if (c.moveToFirst()) {
        final List<FormKey> forms = new ArrayList<>();
        do {
          final FormKey info = FormKeyTable.readFormKey(c);
          forms.add(info);
        } while (c.moveToNext());
        return forms;
      }
      return Collections.emptyList();
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Rewrites every column of the row whose _id equals formKey.getId() with the key's current
   * values. When a row changed and the key is no longer in progress, the alarm for its form and
   * store is cancelled; that path calls intValue on the store id, so it expects a key with a
   * store.
   */
  public void updateFormKeyVisit(FormKey formKey) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    final ContentValues cv = new ContentValues();
    FormKeyTable.populateContentValues(cv, formKey);
    // populateContentValues always puts fifteen columns, nulls included, so this test is always
    // true.
    if (cv.size() > 0) {
      int update = db.update(FormKeyTable.TABLE, cv,
          FormKeyTable._ID + " = " + formKey.getId(), null);
      // Zero updated rows means no key has that _id; the case is only logged and no alarm is
      // touched.
      if (update == 0) {
        Timber
            .tag(TAG)
            .w("Failed to update field with id: " + formKey.getFormId() + " " + cv
                .toString());
      } else if (!formKey.isInProgress()) {
        FormAlarmManager formAlarmManager = new FormAlarmManager();
        formAlarmManager.cancelAlarm(formKey.getFormId(), formKey.getStoreId().intValue());
      }
      cv.clear();
    }
  }

  /**
   * Inserts one form_record row per field under formKeyId in a single transaction. A field with a
   * null label violates the NOT NULL column and ends up in the catch below.
   */
  public void addFormRecords(final long formKeyId, final List<FieldData> formRecords) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    for (FieldData field : formRecords) {
      // A failing record is logged and skipped, the others are still stored
      try {
        final ContentValues cv = new ContentValues();
        FieldRecordTable.populateContentValues(cv, formKeyId, field);
        db.insertOrThrow(FieldRecordTable.TABLE, null, cv);
      } catch (Exception e) {
        Timber.tag(TAG).e("There was a problem adding the form record " + field.toString());
      }
    }
    // Marked successful unconditionally, so every row that did insert is committed even when
    // others failed.
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  /**
   * Deletes the key matching org, user and form; store and domain narrow the match only when
   * non-null.
   */
  public void removeFormKey(final int orgId, final int userId, final Integer storeId,
      final int formId, String domain) {
    final String whereStatement = FormKeyTable.getWhereStatement(orgId, userId, storeId, formId, domain);
    final String[] whereArgs = FormKeyTable.getWhereArgs(orgId, userId, storeId, formId, domain);
    removeFormKeys(whereStatement, whereArgs);
  }

  /**
   * Deletes every key of the user bound to the given activity id.
   */
  public void removeFormKeyActivity(int orgId, int userId, Integer activityId) {
    final String whereStatement = FormKeyTable.getWhereStatementActivity(orgId, userId, activityId);
    final String[] whereArgs = FormKeyTable.getWhereArgsActivity(orgId, userId, activityId);
    removeFormKeys(whereStatement, whereArgs);
  }

  /**
   * Store and form are both null here, which drops those conditions: the delete matches every key
   * of the user with this domain, or all of the user's keys when domain is null, whatever their
   * store.
   */
  public void removeAdHocFormKeys(final int orgId, final int userId, final String domain) {
    final String whereStatement = FormKeyTable.getWhereStatement(orgId, userId, null, null, domain);
    final String[] whereArgs = FormKeyTable.getWhereArgs(orgId, userId, null, null, domain);
    removeFormKeys(whereStatement, whereArgs);
  }

  /**
   * Shared delete path. The delete runs in its own transaction, which endTransaction in finally
   * rolls back if delete throws. Field and picture rows reference form_key with ON DELETE CASCADE,
   * which SQLite applies only while foreign key enforcement is on for the connection.
   */
  private void removeFormKeys(String whereStatement, String[] whereArgs) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      db.delete(FormKeyTable.TABLE, whereStatement, whereArgs);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes all keys of the user, narrowed by store and domain when they are non-null; formId is
   * never part of this match.
   */
  public void removeFormKeys(final int orgId, final int userId, final Integer storeId,
      final String domain) {
    final String whereStatement = FormKeyTable.getWhereStatement(orgId, userId, storeId, null, domain);
    final String[] whereArgs = FormKeyTable.getWhereArgs(orgId, userId, storeId, null, domain);

    removeFormKeys(whereStatement, whereArgs);
  }

  /**
   * Reads every field row of the form key into typed FieldData objects, then fills each
   * PictureField with its pictures. fieldData is never null after the finally, because
   * readFormFieldRecords returns an empty list when there are no rows.
   */
  public List<FieldData> getFormRecords(final long formKeyId) {
    List<FieldData> fieldData = null;
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    final String whereStatement = FieldRecordTable.FORM_KEY + "=" + formKeyId;
    final Cursor c = db.query(FieldRecordTable.TABLE, null, whereStatement, null, null, null, null);
    try {
      fieldData = FieldRecordTable.readFormFieldRecords(c);

    } finally {
      if (c != null) {
        c.close();
      }
    }
    //Now add the picture fields if there are any.
    for (FieldData field : fieldData)
      if (field.getType().equals("PictureField")) {
        // Each call is a separate query filtered on this form key, the field id and is_active = 1,
        // plus one category query per picture. The cast holds because readFormFieldRecords builds
        // a PictureGroupData for every PictureField row.
        List<PictureItem> pictures = getPictureRecordsForField(formKeyId, field.getId());
        ((PictureGroupData) field).setPictureRecords(pictures);
      }
    return fieldData;
  }

  /**
   * Writes only the column that carries each field's current value, matched on field_id and
   * form_key_id, with no transaction. One ContentValues is reused and cleared after each update,
   * so one field's column does not carry into the next field's update.
   */
  public void updateFormRecords(final long formKeyId, final List<FieldData> formRecords) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    final ContentValues cv = new ContentValues();
    for (FieldData fieldData : formRecords) {
      FieldRecordTable.populateFieldValueUpdated(cv, fieldData, formKeyId);
      // populateFieldValueUpdated always puts form_key_id, so this passes even for types with no
      // value column, such as labels or PictureField; their update only rewrites form_key_id with
      // the same value.
      if (cv.size() > 0) {
        final String whereStatement = FieldRecordTable.FIELD_ID + " = " + fieldData.getId() + " AND "
            + FieldRecordTable.FORM_KEY + " = " + formKeyId;
        // With a closed handle the field is skipped and cv is not cleared.
        if (db.isOpen()) {
          final int update =
              db.update(FieldRecordTable.TABLE, cv, whereStatement, null);
          // No matching row means addFormRecords never stored this field under this form key; only
          // a warning results.
          if (update == 0) {
            Timber.tag(TAG).w("Failed to update field with id: " + fieldData.getId() +
                " " + cv.toString());
          }
          cv.clear();
        }
      }
    }
  }

  /**
   * Deletes all field rows of one form key inside a transaction; its pictures and the key row
   * itself stay.
   */
  public void removeFormRecords(final long formKeyId) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      String[] args = {String.valueOf(formKeyId)};
      db.delete(FieldRecordTable.TABLE, FieldRecordTable.FORM_KEY + "= ?", args);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Looks up one picture by _id without the is_active filter and returns it with its categories,
   * or null when no row has that id.
   */
  public PictureItem getPictureRecord(int recordId) {
    PictureItem record = null;
    List<PictureItem> records = getPictureRecords(PictureRecordTable._ID + "=" + recordId);
    if (records != null && records.size() > 0) {
      record = records.get(0);
    }
    return record;
  }

  /**
   * Example: formKey 7 and fieldId 12 give the filter form_key_id=7 and field_id=12 and is_active
   * = 1, so deactivated pictures are left out.
   */
  public List<PictureItem> getPictureRecordsForField(final long formKey, final int fieldId) {
    final StringBuilder where = new StringBuilder();
    where.append(PictureRecordTable.FORMKEY);
    where.append("=");
    where.append(formKey);
    where.append(" and ");
    where.append(PictureRecordTable.FIELDID);
    where.append("=");
    where.append(fieldId);
    where.append(" and ");
    where.append(PictureRecordTable.IS_ACTIVE);
    where.append(" = 1");
    return getPictureRecords(where.toString());
  }

  /**
   * Active pictures of every field of the form key, without the field_id condition.
   */
  public List<PictureItem> getPictureRecordsForVisit(final long formKey) {
    final StringBuilder where = new StringBuilder();
    where.append(PictureRecordTable.FORMKEY);
    where.append("=");
    where.append(formKey);
    where.append(" and ");
    where.append(PictureRecordTable.IS_ACTIVE);
    where.append(" = 1");
    return getPictureRecords(where.toString());
  }

  /**
   * Runs the picture query with the caller's raw filter, then issues one join query per picture to
   * fill its categories sorted by name. A picture with no linked category gets no setCategories
   * call. The returned list is never null, only empty when nothing matches.
   */
  private List<PictureItem> getPictureRecords(final String where) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    final Cursor c = db.query(PictureRecordTable.TABLE, null, where, null, null, null, null);
    List<PictureItem> records = new ArrayList<>();
    try {
      if (c.moveToFirst()) {
        do {
          PictureItem record = PictureRecordTable.readPictureFieldRecord(c);
          records.add(record);
        } while (c.moveToNext());
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }
    if (records.size() > 0) {
      for (PictureItem item : records) {
        // picture_category links the picture to its category_record rows; only the category _id
        // and name are selected, which are the two columns readCategory reads by name.
        Cursor catCurse = db.rawQuery("Select " + CategoryRecordTable.TABLE + "."
            + CategoryRecordTable._ID + ", " + CategoryRecordTable.TABLE + "."
            + CategoryRecordTable.NAME + " from " + CategoryRecordTable.TABLE + " INNER JOIN "
            + PictureCategoryTable.TABLE + " ON "
            + CategoryRecordTable.TABLE + "." + CategoryRecordTable._ID + " = "
            + PictureCategoryTable.TABLE + "." + PictureCategoryTable.CATEGORY_ID + " WHERE "
            + PictureCategoryTable.TABLE + "." + PictureCategoryTable.PICTURE_ID + "="
            + item.getRecordId() + " ORDER BY " + CategoryRecordTable.TABLE + "."
            + CategoryRecordTable.NAME, null);
        try {
          if (catCurse.moveToFirst()) {
            final List<Category> categories = new ArrayList<>();
            do {
              final Category info = CategoryRecordTable.readCategory(catCurse);
              categories.add(info);
            } while (catCurse.moveToNext());

            item.setCategories(categories);
          }
        } finally {
          if (catCurse != null)
            catCurse.close();
        }
      }
    }
    return records;
  }

  /**
   * Inserts the picture and its category links in one transaction and returns the new picture id
   * narrowed to int. If anything throws, the result is -1 and endTransaction rolls back the
   * picture and any links already written.
   */
  public int addPictureRecord(PictureItem record) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    final ContentValues cv = new ContentValues();
    PictureRecordTable.populateContentValues(cv, record);
    int recordId = 0;
    try {
      recordId = (int) db.insertOrThrow(PictureRecordTable.TABLE, null, cv);
      // Cleared so the picture columns are not sent with the link rows; each link call then
      // overwrites picture_id and category_id.
      cv.clear();

      // A null list throws inside the try, so the method returns -1 with nothing stored; an empty
      // list stores the picture with no links.
      final List<Category> categories = record.getCategories();
      for (Category category : categories) {
        PictureCategoryTable.populateContentValues(cv, recordId, category);
        // insert, unlike insertOrThrow, reports a failed link by returning -1 instead of throwing,
        // so a failed link does not undo the picture.
        db.insert(PictureCategoryTable.TABLE, null, cv);
      }

      db.setTransactionSuccessful();
    } catch (Exception e) {
      recordId = -1;
    } finally {
      db.endTransaction();
    }
    return recordId;
  }

  /**
   * Makes the picture's links match the given list in one transaction: removes links whose
   * category is absent, then adds the listed ones still missing. Example: stored {1, 2, 3} with
   * new list [2, 4] deletes 1 and 3, reads back {2}, and inserts only 4. An empty list deletes
   * every link of the picture.
   */
  public void updatePictureCategories(int pictureId, List<Category> categories) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      ContentValues cv = new ContentValues();
      final StringBuilder where = new StringBuilder();
      where.append(PictureCategoryTable.PICTURE_ID);
      where.append("=");
      where.append(pictureId);
      final int size = categories.size();
      // The NOT IN part is added only for a non-empty list, since an empty IN list would be needed
      // otherwise; with size 0 the filter is just picture_id=N.
      if (size > 0) {
        where.append(" AND ");
        where.append(PictureCategoryTable.CATEGORY_ID);
        where.append(" not in (");
        where.append(categories.get(0).getId());
        for (int i = 1; i < size; i++) {
          where.append(", ");
          where.append(categories.get(i).getId());
        }
        where.append(")");
      }
      db.delete(PictureCategoryTable.TABLE, where.toString(), null);

      // Reading back what survived the delete lets the loop below skip categories already linked,
      // so no duplicate link rows are created.
      final Cursor c = db.query(PictureCategoryTable.TABLE, null, PictureCategoryTable.PICTURE_ID +
          "=" + pictureId, null, null, null, null);
      List<Integer> categoryIds = new ArrayList<>();
      try {
        if (c.moveToFirst()) {
          do {
            int index = c.getColumnIndex(PictureCategoryTable.CATEGORY_ID);
            int id = c.getInt(index);
            categoryIds.add(id);
          } while (c.moveToNext());
        }
      } finally {
        if (c != null) {
          c.close();
        }
      }
      cv.clear();
      for (Category category : categories) {
        // categoryIds holds boxed Integers and contains compares with equals, so ids match by
        // value.
        if (!categoryIds.contains(category.getId())) {
          PictureCategoryTable.populateContentValues(cv, pictureId, category);
          db.insert(PictureCategoryTable.TABLE, null, cv);
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Removes one picture and closes the gap in its field's ordering: pictures of the same field and
   * form key with a higher order move down by one. Example: deleting order 2 among orders 0 to 4
   * turns 3 and 4 into 2 and 3.
   */
  public void deletePictureRecord(int fieldId, int pictureId, int order) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    if (!db.isReadOnly()) {
      db.execSQL("PRAGMA foreign_keys = ON;");
    }
    db.beginTransaction();
    long formKeyId = -1;
    try {
      // The form key id is read before the delete, because the reorder below needs it and the row
      // is gone afterwards; when no row has this id, formKeyId stays -1 and the reorder is scoped
      // to form key -1.
      final Cursor k = db.query(PictureRecordTable.TABLE, new String[]{PictureRecordTable.FORMKEY},
          PictureRecordTable._ID + "=" + pictureId, null, null, null, null);
      try {
        if (k.moveToFirst()) {
          formKeyId = k.getLong(0);
        }
      } finally {
        k.close();
      }
      db.delete(PictureRecordTable.TABLE, PictureRecordTable._ID + "=" + pictureId, null);
      final Cursor c = db.query(PictureCategoryTable.TABLE, null, PictureCategoryTable.PICTURE_ID +
          "=" + pictureId, null, null, null, null);
      List<Integer> categoryIds = new ArrayList<>();
      try {
        if (c.moveToFirst()) {
          do {
            int index = c.getColumnIndex(PictureCategoryTable.CATEGORY_ID);
            int id = c.getInt(index);
            categoryIds.add(id);
          } while (c.moveToNext());
        }
      } finally {
        if (c != null) {
          c.close();
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    //Update order
    String statement = "Update " + PictureRecordTable.TABLE + " set " + PictureRecordTable.ORDER +
        " = " + PictureRecordTable.ORDER + " - 1 where " + PictureRecordTable.ORDER +
        " > " + order + " and " + PictureRecordTable.FIELDID + " = " + fieldId + " and " +
        PictureRecordTable.FORMKEY + " = " + formKeyId;
    // The reorder runs after the transaction has ended, so it is not rolled back together with the
    // delete.
    db.execSQL(statement);
  }

  /**
   * Applies caller-built values to picture_record under a raw where clause with no arguments and
   * returns the number of changed rows; a null where updates every row.
   */
  public int updatePictureRecord(final ContentValues cv, final String where) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    return db.update(PictureRecordTable.TABLE, cv, where, null);
  }

  /**
   * Builds a table expression: picture_record INNER JOIN picture_category ON picture_record._id =
   * picture_category.picture_id INNER JOIN category_record ON picture_category.category_id =
   * category_record._id. Because both joins are inner, pictures without any category drop out of
   * queries that use it.
   */
  public static String getPictureRecordJoinStatement() {
    StringBuilder builder = new StringBuilder();
    builder.append(PictureRecordTable.TABLE);
    builder.append(" INNER JOIN ");
    builder.append(PictureCategoryTable.TABLE);
    builder.append(" ON ");
    builder.append(PictureRecordTable.TABLE);
    builder.append(".");
    builder.append(PictureRecordTable._ID);
    builder.append(" = ");
    builder.append(PictureCategoryTable.TABLE);
    builder.append(".");
    builder.append(PictureCategoryTable.PICTURE_ID);
    builder.append(" INNER JOIN ");
    builder.append(CategoryRecordTable.TABLE);
    builder.append(" ON ");
    builder.append(PictureCategoryTable.TABLE);
    builder.append(".");
    builder.append(PictureCategoryTable.CATEGORY_ID);
    builder.append(" = ");
    builder.append(CategoryRecordTable.TABLE);
    builder.append(".");
    builder.append(CategoryRecordTable._ID);
    return builder.toString();
  }

  public void saveVisit(int orgId, int userId, Integer storeId) {

  }

  /**
   * Schema and mapping for form_key rows: the create statement, the cursor-to-FormKey reader, the
   * FormKey-to-values writer, and where-clause builders whose placeholder order must match the
   * companion argument builders.
   */
  private static class FormKeyTable implements BaseColumns {

    private static final String TABLE = "form_key";

    private static final String ORGID = "org_id";

    private static final String USERID = "user_id";

    private static final String STOREID = "store_id";

    private static final String FORMID = "form_id";

    private static final String CREATED = "created_on";

    private static final String STATUS = "status";

    private static final String DOMAIN = "domain";

    /**
     * The column is named in_progress: 1 means in progress and 0 otherwise. It is written from
     * isInProgress and read back as == 1.
     */
    private static final String MODE = "in_progress";

    private static final String PREV_VISIT_TIME = "prev_visit_time";

    private static final String PREV_VISIT_USER = "prev_visit_user";

    private static final String MINUTES = "minutes";

    private static final String NAME = "name";

    private static final String ACTIVITYID = "activity_id";

    private static final String VISITID = "visit_id";

    private static final String GROUPID = "group_id";

    /**
     * _id is AUTOINCREMENT, so ids of deleted keys are not reused. store_id, group_id, activity_id
     * and visit_id may be NULL, and in_progress defaults to 1.
     */
    private static String getCreateStatement() {
      final StringBuilder builder = new StringBuilder();
      builder.append("CREATE TABLE ");
      builder.append(TABLE);
      builder.append(" (");
      builder.append(_ID);
      builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
      builder.append(ORGID);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(USERID);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(STOREID);
      builder.append(" INTEGER, ");
      builder.append(FORMID);
      builder.append(" INTEGER NOT NULL,");
      builder.append(CREATED);
      builder.append(" LONG NOT NULL, ");
      builder.append(STATUS);
      builder.append(" TEXT, ");
      builder.append(DOMAIN);
      builder.append(" TEXT, ");
      builder.append(MODE);
      builder.append(" INTEGER NOT NULL DEFAULT 1, ");
      builder.append(PREV_VISIT_TIME);
      builder.append(" LONG, ");
      builder.append(PREV_VISIT_USER);
      builder.append(" TEXT, ");
      builder.append(MINUTES);
      builder.append(" INTEGER, ");
      builder.append(NAME);
      builder.append(" TEXT, ");
      builder.append(ACTIVITYID);
      builder.append(" INTEGER, ");
      builder.append(VISITID);
      builder.append(" INTEGER, ");
      builder.append(GROUPID);
      builder.append(" INTEGER");
      builder.append(")");
      return builder.toString();
    }

    /**
     * Columns are looked up by name, so the cursor must have been queried with all columns (a null
     * projection), as every caller here does.
     */
    private static FormKey readFormKey(final Cursor cursor) {
      final Integer storeId = !cursor.isNull(cursor.getColumnIndex(STOREID))
          ? Integer.valueOf(cursor.getInt(cursor.getColumnIndex(STOREID))) : null;
      final Integer groupId = !cursor.isNull(cursor.getColumnIndex(GROUPID))
          ? Integer.valueOf(cursor.getInt(cursor.getColumnIndex(GROUPID))) : null;
      final Integer activityId = !cursor.isNull(cursor.getColumnIndex(ACTIVITYID))
          ? Integer.valueOf(cursor.getInt(cursor.getColumnIndex(ACTIVITYID))) : null;
      // NULL becomes 0 here, so a key without a visit reads the same as one stored with visit 0.
      final int visitId = !cursor.isNull(cursor.getColumnIndex(VISITID))
          ? cursor.getInt(cursor.getColumnIndex(VISITID)) : 0;
      return new FormKey(cursor.getInt(cursor.getColumnIndex(_ID)),
          cursor.getInt(cursor.getColumnIndex(ORGID)),
          cursor.getInt(cursor.getColumnIndex(USERID)),
          storeId,
          cursor.getInt(cursor.getColumnIndex(FORMID)),
          cursor.getLong(cursor.getColumnIndex(CREATED)),
          cursor.getString(cursor.getColumnIndex(STATUS)),
          cursor.getString(cursor.getColumnIndex(DOMAIN)),
          cursor.getInt(cursor.getColumnIndex(MODE)) == 1,
          groupId,
          activityId,
          cursor.getLong(cursor.getColumnIndex(PREV_VISIT_TIME)),
          cursor.getString(cursor.getColumnIndex(PREV_VISIT_USER)),
          cursor.getInt(cursor.getColumnIndex(MINUTES)),
          cursor.getString(cursor.getColumnIndex(NAME)),
          visitId
      );
    }

    /**
     * Writes every column except _id, nulls included, so an update through these values overwrites
     * the whole row and a null property clears its column.
     */
    private static void populateContentValues(final ContentValues cv, final FormKey formKey) {
      cv.put(ORGID, formKey.getOrgId());
      cv.put(USERID, formKey.getUserId());
      cv.put(STOREID, formKey.getStoreId());
      cv.put(FORMID, formKey.getFormId());
      cv.put(CREATED, formKey.getCreated());
      cv.put(STATUS, formKey.getStatus());
      cv.put(DOMAIN, formKey.getDomain());
      cv.put(MODE, formKey.isInProgress() ? 1 : 0);
      cv.put(GROUPID, formKey.getGroupId());
      cv.put(ACTIVITYID, formKey.getActivityId());
      cv.put(PREV_VISIT_TIME, formKey.getPrevVisitTimeStamp());
      cv.put(PREV_VISIT_USER, formKey.getPrevVisitUser());
      cv.put(MINUTES, formKey.getMinutes());
      cv.put(NAME, formKey.getName());
      cv.put(VISITID, formKey.getVisitId());
    }

    /**
     * Appends a placeholder for each non-null optional value in the order store, form, domain,
     * which getWhereArgs repeats exactly. Example: store 5, form null, domain "d" gives org_id= ?
     * and user_id= ? and store_id= ? and domain= ? with args [org, user, "5", "d"]. A null value
     * adds no condition; it never becomes IS NULL.
     */
    private static String getWhereStatement(final int orgId, final int userId,
        final Integer storeId, final Integer formId, final String domain) {
      final StringBuilder builder = new StringBuilder(ORGID);
      builder.append("= ? and ");
      builder.append(USERID);
      builder.append("= ?");
      if (storeId != null) {
        builder.append(" and ");
        builder.append(STOREID);
        builder.append("= ?");
      }
      if (formId != null) {
        builder.append(" and ");
        builder.append(FORMID);
        builder.append("= ?");
      }
      if (domain != null) {
        builder.append(" and ");
        builder.append(DOMAIN);
        builder.append("= ?");
      }
      return builder.toString();
    }

    /**
     * Always three placeholders, in the order org, user, activity, matched by
     * getWhereArgsActivity.
     */
    private static String getWhereStatementActivity(final int orgId, final int userId,
        final Integer activityId) {
      final StringBuilder builder = new StringBuilder(ORGID);
      builder.append("= ? and ");
      builder.append(USERID);
      builder.append("= ?");
      builder.append(" and ");
      builder.append(ACTIVITYID);
      builder.append("= ?");
      return builder.toString();
    }

    private static String getWhereStatementAll(final int orgId, final int userId) {
      final StringBuilder builder = new StringBuilder(ORGID);
      builder.append("= ? and ");
      builder.append(USERID);
      builder.append("= ?");
      return builder.toString();
    }

    /**
     * Same as the five-argument version plus an optional visit_id condition placed last, which
     * matches the last value the six-argument getWhereArgs adds.
     */
    private static String getWhereStatement(final int orgId, final int userId,
        final Integer storeId, final Integer formId, final String domain, final Integer visitId) {
      final StringBuilder builder = new StringBuilder(ORGID);
      builder.append("= ? and ");
      builder.append(USERID);
      builder.append("= ?");
      if (storeId != null) {
        builder.append(" and ");
        builder.append(STOREID);
        builder.append("= ?");
      }
      if (formId != null) {
        builder.append(" and ");
        builder.append(FORMID);
        builder.append("= ?");
      }
      if (domain != null) {
        builder.append(" and ");
        builder.append(DOMAIN);
        builder.append("= ?");
      }
      if (visitId != null) {
        builder.append(" and ");
        builder.append(VISITID);
        builder.append("= ?");
      }
      return builder.toString();
    }

    /**
     * store_id IS NOT NULL takes no argument, so only form and domain add placeholders after org
     * and user; it pairs with getWhereArgsWithoutStore. The info log fires on every call.
     */
    private static String getWhereStatementIsNotNull(final int orgId, final int userId,
        final Integer formId, final String domain) {
      Timber.tag(TAG).i(" get store Visit where statement");
      final StringBuilder builder = new StringBuilder(ORGID);
      builder.append("= ? and ");
      builder.append(USERID);
      builder.append("= ?");
      builder.append(" and ");
      builder.append(STOREID);
      builder.append(" IS NOT NULL");
      if (formId != null) {
        builder.append(" and ");
        builder.append(FORMID);
        builder.append("= ?");
      }
      if (domain != null) {
        builder.append(" and ");
        builder.append(DOMAIN);
        builder.append("= ?");
      }
      return builder.toString();
    }

    /**
     * Same shape as getWhereStatementIsNotNull, selecting keys whose store_id is NULL instead.
     */
    private static String getWhereStatementIsNull(final int orgId, final int userId,
        final Integer formId, final String domain) {
      final StringBuilder builder = new StringBuilder(ORGID);
      builder.append("= ? and ");
      builder.append(USERID);
      builder.append("= ?");
      builder.append(" and ");
      builder.append(STOREID);
      builder.append(" IS NULL");
      if (formId != null) {
        builder.append(" and ");
        builder.append(FORMID);
        builder.append("= ?");
      }
      if (domain != null) {
        builder.append(" and ");
        builder.append(DOMAIN);
        builder.append("= ?");
      }
      return builder.toString();
    }

    /**
     * Order org, user, activity matches getWhereStatementActivity.
     */
    private static String[] getWhereArgsActivity(final int orgId, final int userId,
        final Integer activityId) {
      final List<String> args = new ArrayList<>();
      args.add(String.valueOf(orgId));
      args.add(String.valueOf(userId));
      args.add(String.valueOf(activityId));
      return args.toArray(new String[0]);
    }

    private static String[] getWhereArgsAll(final int orgId, final int userId) {
      final List<String> args = new ArrayList<>();
      args.add(String.valueOf(orgId));
      args.add(String.valueOf(userId));
      return args.toArray(new String[0]);
    }

    /**
     * Values are added in the same order and under the same null tests as the six-argument
     * getWhereStatement; changing one without the other shifts every later argument onto the wrong
     * column.
     */
    private static String[] getWhereArgs(final int orgId, final int userId,
        final Integer storeId, final Integer formId, final String domain, final Integer visitId) {
      final List<String> args = new ArrayList<>();
      args.add(String.valueOf(orgId));
      args.add(String.valueOf(userId));
      if (storeId != null) {
        args.add(String.valueOf(storeId));
      }
      if (formId != null) {
        args.add(String.valueOf(formId));
      }
      if (domain != null) {
        args.add(domain);
      }
      if (visitId != null) {
        args.add(String.valueOf(visitId));
      }
      return args.toArray(new String[0]);
    }

    /**
     * Counterpart of the five-argument getWhereStatement, with the same order and null tests.
     */
    private static String[] getWhereArgs(final int orgId, final int userId,
        final Integer storeId, final Integer formId, final String domain) {
      final List<String> args = new ArrayList<>();
      args.add(String.valueOf(orgId));
      args.add(String.valueOf(userId));
      if (storeId != null) {
        args.add(String.valueOf(storeId));
      }
      if (formId != null) {
        args.add(String.valueOf(formId));
      }
      if (domain != null) {
        args.add(domain);
      }
      return args.toArray(new String[0]);
    }

    /**
     * Leaves store out entirely because the IS NULL and IS NOT NULL clauses test store_id without
     * a placeholder.
     */
    private static String[] getWhereArgsWithoutStore(final int orgId, final int userId,
        final Integer formId, final String domain) {
      final List<String> args = new ArrayList<>();
      args.add(String.valueOf(orgId));
      args.add(String.valueOf(userId));
      if (formId != null) {
        args.add(String.valueOf(formId));
      }
      if (domain != null) {
        args.add(domain);
      }
      return args.toArray(new String[0]);
    }
  }

  /**
   * category_record holds categories keyed by the id each Category carries. _id is a plain INTEGER
   * PRIMARY KEY that the writer supplies, so inserting an id already present conflicts.
   */
  public static class CategoryRecordTable implements BaseColumns {

    public static final String NAME = "name";
    public static final String IS_ACTIVE = "is_active";
    public static final String TABLE = "category_record";

    private static String getCreateStatement() {
      final StringBuilder builder = new StringBuilder();
      builder.append("CREATE TABLE ");
      builder.append(TABLE);
      builder.append(" ( ");
      builder.append(_ID);
      builder.append(" INTEGER PRIMARY KEY, ");
      builder.append(NAME);
      builder.append(" TEXT NOT NULL, ");
      builder.append(IS_ACTIVE);
      builder.append(" INTEGER NOT NULL DEFAULT 1 )");
      return builder.toString();
    }

    /**
     * Reads only _id and name; is_active is not read back into the Category.
     */
    public static Category readCategory(final Cursor cursor) {
      return new Category(cursor.getInt(cursor.getColumnIndex(_ID)), cursor.getString(cursor
          .getColumnIndex(NAME)));
    }

    /**
     * Uses the category's own id as _id, along with its name and is_active stored as 1 or 0.
     */
    public static void populateContentValues(final ContentValues cv,
        final Category category) {
      cv.put(_ID, category.getId());
      cv.put(NAME, category.getName());
      cv.put(IS_ACTIVE, category.isActive() ? 1 : 0);
    }

    public static void populateContentValues(final ContentValues cv, final int id, final String
        name, final boolean active) {
      cv.put(_ID, id);
      cv.put(NAME, name);
      cv.put(IS_ACTIVE, active);
    }

  }

  /**
   * Link table with one row per picture-category pair. Deleting either the picture or the category
   * cascades to the link while SQLite foreign keys are on. The schema has no uniqueness on the
   * pair; updatePictureCategories checks existing links before inserting.
   */
  public static class PictureCategoryTable implements BaseColumns {

    public static final String PICTURE_ID = "picture_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String TABLE = "picture_category";

    /**
     * Puts exactly picture_id and category_id, overwriting both on each call, which lets callers
     * reuse one ContentValues across a loop.
     */
    public static void populateContentValues(final ContentValues cv,
        final long pictureId, final Category category) {
      cv.put(PICTURE_ID, pictureId);
      cv.put(CATEGORY_ID, category.getId());
    }

    private static String getCreateStatement() {
      final StringBuilder builder = new StringBuilder();
      builder.append("CREATE TABLE ");
      builder.append(TABLE);
      builder.append(" (");
      builder.append(_ID);
      builder.append(" INTEGER PRIMARY KEY, ");
      builder.append(PICTURE_ID);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(CATEGORY_ID);
      builder.append(" INTEGER NOT NULL, ");
      builder.append("FOREIGN KEY(");
      builder.append(PICTURE_ID);
      builder.append(") REFERENCES ");
      builder.append(PictureRecordTable.TABLE);
      builder.append("(");
      builder.append(PictureRecordTable._ID);
      builder.append(") ON DELETE CASCADE, ");
      builder.append("FOREIGN KEY(");
      builder.append(CATEGORY_ID);
      builder.append(") REFERENCES ");
      builder.append(CategoryRecordTable.TABLE);
      builder.append("(");
      builder.append(CategoryRecordTable._ID);
      builder.append(") ON DELETE CASCADE );");
      return builder.toString();
    }
  }

  /**
   * picture_record holds one row per picture, owned by a form key and a field. image_order
   * positions the picture within its field, and is_active = 1 marks the rows the field and visit
   * queries return.
   */
  public static class PictureRecordTable implements BaseColumns {

    public static final String TABLE = "picture_record";

    public static final String DESCRIPTION = "description";

    private static final String FORMKEY = "form_key_id";

    public static final String FIELDID = "field_id";

    public static final String SERVER_ID = "server_id";

    public static final String ORDER = "image_order";

    public static final String PATH = "path";

    public static final String PHOTO_VIEW_LINK = "PHOTO_VIEW_LINK";

    public static final String PHOTO_PATH = "PHOTO_PATH";

    public static final String STATUS = "status";

    public static final String IS_ACTIVE = "is_active";

    /**
     * Deleting the owning form_key row cascades to its pictures while foreign keys are on. status
     * and is_active default to 1.
     */
    private static String getCreateStatement() {
      final StringBuilder builder = new StringBuilder();
      builder.append("CREATE TABLE ");
      builder.append(TABLE);
      builder.append(" (");
      builder.append(PictureRecordTable._ID);
      builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
      builder.append(FORMKEY);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(FIELDID);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(SERVER_ID);
      builder.append(" INTEGER, ");
      builder.append(ORDER);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(PATH);
      builder.append(" TEXT, ");
      builder.append(DESCRIPTION);
      builder.append(" TEXT, ");
      builder.append(PHOTO_PATH);
      builder.append(" TEXT, ");
      builder.append(PHOTO_VIEW_LINK);
      builder.append(" TEXT, ");
      builder.append(STATUS);
      builder.append(" INTEGER NOT NULL DEFAULT 1, ");
      builder.append(IS_ACTIVE);
      builder.append(" INTEGER NOT NULL DEFAULT 1, ");
      builder.append("FOREIGN KEY(");
      builder.append(FORMKEY);
      builder.append(") REFERENCES ");
      builder.append(FormKeyTable.TABLE);
      builder.append("(");
      builder.append(FormKeyTable._ID);
      builder.append(") ON DELETE CASCADE");
      builder.append(")");

      return builder.toString();
    }

    /**
     * is_active becomes a boolean through == 1, so any other stored value reads as inactive.
     */
    public static PictureItem readPictureFieldRecord(final Cursor cursor) {
      return new PictureItem(cursor.getInt(cursor.getColumnIndex(_ID)),
          cursor.getInt(cursor.getColumnIndex(FORMKEY)),
          cursor.getInt(cursor.getColumnIndex(FIELDID)),
          cursor.getInt(cursor.getColumnIndex(SERVER_ID)),
          cursor.getInt(cursor.getColumnIndex(ORDER)),
          cursor.getString(cursor.getColumnIndex(PATH)),
          cursor.getString(cursor.getColumnIndex(DESCRIPTION)),
          cursor.getInt(cursor.getColumnIndex(STATUS)),
          cursor.getInt(cursor.getColumnIndex(IS_ACTIVE)) == 1,
          cursor.getString(cursor.getColumnIndex(PHOTO_PATH)),
          cursor.getString(cursor.getColumnIndex(PHOTO_VIEW_LINK))
      );
    }

    /**
     * Writes every column except _id, which AUTOINCREMENT assigns. form_key_id, field_id and
     * image_order are NOT NULL, so the item must carry them.
     */
    public static void populateContentValues(final ContentValues cv,
        final PictureItem pictureItem) {

      cv.put(FORMKEY, pictureItem.getFormKeyId());
      cv.put(FIELDID, pictureItem.getFieldId());
      cv.put(SERVER_ID, pictureItem.getServerId());
      cv.put(ORDER, pictureItem.getOrder());
      cv.put(PATH, pictureItem.getImagePath());
      cv.put(DESCRIPTION, pictureItem.getDescription());
      cv.put(PHOTO_PATH, pictureItem.getPhotoPath());
      cv.put(PHOTO_VIEW_LINK, pictureItem.getViewPhotoLink());
      cv.put(STATUS, pictureItem.getUploadStatus());
      cv.put(IS_ACTIVE, pictureItem.isActive() ? 1 : 0);
    }
  }

  /**
   * form_record holds one row per form field: shared columns plus type-specific ones. field_type
   * decides which columns populateContentValues writes and how readFormFieldRecords rebuilds the
   * FieldData. Check box and radio button options are stored as their own rows of type CheckBox or
   * RadioButton.
   */
  private static class FieldRecordTable implements BaseColumns {

    private static final String TABLE = "form_record";

    private static final String FORM_KEY = "form_key_id";

    private static final String FIELD_ID = "field_id";

    private static final String FIELD_TYPE = "field_type";

    private static final String FIELD_VALUE = "field_value";

    private static final String FIELD_LABEL = "field_label";

    private static final String FIELD_OPTIONS = "field_options";

    private static final String FIELD_REQUIRED = "field_required";

    private static final String FIELD_MAX_SIZE = "field_max_size";

    private static final String FIELD_EDITABLE = "field_editable";

    private static final String FIELD_ORDER = "field_order";

    private static final String FIELD_FORMAT = "field_format";

    private static final String INITIALLY_VISIBLE = "INITIALLY_VISIBLE";

    private static final String CONDITIONED_FIELDS = "CONDITIONED_FIELDS";

    private static final String INFO_PHOTO_NAME = "INFO_PHOTO_NAME";

    private static final String INFO_PHOTO_LINK = "INFO_PHOTO_LINK";

    private static final String SIGNATURE = "SIGNATURE";

    private static final String SHOW_PREVIOUS_ANSWER = "SHOW_PREVIOUS_ANSWER";

    private static final String PREVIOUS_DATA = "PREVIOUS_DATA";

    private static final String FIELD_MAX_VALUE = "FIELD_MAX_VALUE";

    private static final String FIELD_MIN_VALUE = "FIELD_MIN_VALUE";

    private static final String FIELD_MAX_DECIMAL_NUMBER = "FIELD_MAX_DECIMAL_NUMBER";

    /**
     * Deleting the owning form_key row cascades to these rows while foreign keys are on. Type,
     * label, required, editable, order, initially-visible and show-previous-answer are NOT NULL,
     * so an insert without any of them throws.
     */
    private static String getCreateStatement() {
      final StringBuilder builder = new StringBuilder();
      builder.append("CREATE TABLE ");
      builder.append(TABLE);
      builder.append(" (");
      builder.append(FieldRecordTable._ID);
      builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
      builder.append(FORM_KEY);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(FIELD_ID);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(FIELD_TYPE);
      builder.append(" TEXT NOT NULL, ");
      builder.append(FIELD_VALUE);
      builder.append(" TEXT, ");
      builder.append(FIELD_MAX_VALUE);
      builder.append(" TEXT, ");
      builder.append(FIELD_MIN_VALUE);
      builder.append(" TEXT, ");
      builder.append(FIELD_MAX_DECIMAL_NUMBER);
      builder.append(" INTEGER, ");
      builder.append(FIELD_LABEL);
      builder.append(" TEXT NOT NULL, ");
      builder.append(FIELD_REQUIRED);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(FIELD_EDITABLE);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(FIELD_ORDER);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(INITIALLY_VISIBLE);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(SHOW_PREVIOUS_ANSWER);
      builder.append(" INTEGER NOT NULL, ");
      builder.append(PREVIOUS_DATA);
      builder.append(" TEXT, ");
      builder.append(INFO_PHOTO_LINK);
      builder.append(" TEXT, ");
      builder.append(INFO_PHOTO_NAME);
      builder.append(" TEXT, ");
      builder.append(SIGNATURE);
      builder.append(" TEXT, ");
      builder.append(FIELD_MAX_SIZE);
      builder.append(" INTEGER, ");
      builder.append(FIELD_OPTIONS);
      builder.append(" TEXT, ");
      builder.append(CONDITIONED_FIELDS);
      builder.append(" TEXT, ");
      builder.append(FIELD_FORMAT);
      builder.append(" INTEGER, ");
      builder.append("FOREIGN KEY(");
      builder.append(FORM_KEY);
      builder.append(") REFERENCES ");
      builder.append(FormKeyTable.TABLE);
      builder.append("(");
      builder.append(FormKeyTable._ID);
      builder.append(") ON DELETE CASCADE");
      builder.append(")");

      return builder.toString();
    }

    /**
     * Walks the cursor once and builds one FieldData per row according to field_type; rows of any
     * other type are skipped silently. A null or empty cursor yields an immutable empty list.
     * Every column is read on every row whatever the type, so the cursor must include all columns.
     */
    private static List<FieldData> readFormFieldRecords(final Cursor cursor) {
      if (cursor != null && cursor.moveToFirst()) {
        final List<FieldData> fields = new ArrayList<>();

        // These hold the most recent group row seen. A CheckBox or RadioButton row becomes an
        // option of that group instead of a list entry, so each group must come before its options
        // in cursor order. An option read before any group is dropped, and an option after a
        // second group joins the second one.
        CheckBoxData checkBoxData = null;
        RadioButtonData radioButtonData = null;
        do {
          final int fieldId = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
          final String fieldType = cursor.getString(cursor.getColumnIndex(FIELD_TYPE));
          final String fieldValue = cursor.getString(cursor.getColumnIndex(FIELD_VALUE));
          final String fieldLabel = cursor.getString(cursor.getColumnIndex(FIELD_LABEL));
          final boolean fieldRequired =
              cursor.getInt(cursor.getColumnIndex(FIELD_REQUIRED)) == 1;
          final boolean fieldEditable =
              cursor.getInt(cursor.getColumnIndex(FIELD_EDITABLE)) == 1;
          final boolean initiallyVisible =
              cursor.getInt(cursor.getColumnIndex(INITIALLY_VISIBLE)) == 1;
          // populateContentValues stores 1 or -1 here; only 1 reads as true.
          final boolean showPreviousAnswer =
              cursor.getInt(cursor.getColumnIndex(SHOW_PREVIOUS_ANSWER)) == 1;
          final String previousData = cursor.getString(cursor.getColumnIndex(PREVIOUS_DATA));
          final int fieldOrder = cursor.getInt(cursor.getColumnIndex(FIELD_ORDER));
          final int fieldMaxSize = cursor.getInt(cursor.getColumnIndex(FIELD_MAX_SIZE));
          final int fieldFormat = cursor.getInt(cursor.getColumnIndex(FIELD_FORMAT));
          final String maxValue = cursor.getString(cursor.getColumnIndex(FIELD_MAX_VALUE));
          final String minValue = cursor.getString(cursor.getColumnIndex(FIELD_MIN_VALUE));
          final int maxDecimalNumber =
              cursor.getInt(cursor.getColumnIndex(FIELD_MAX_DECIMAL_NUMBER));
          final String fieldOptions = cursor.getString(cursor.getColumnIndex(FIELD_OPTIONS));
          final String conditionedFields =
              cursor.getString(cursor.getColumnIndex(CONDITIONED_FIELDS));
          final String informationPhotoLink =
              cursor.getString(cursor.getColumnIndex(INFO_PHOTO_LINK));
          final String informationPhotoName =
              cursor.getString(cursor.getColumnIndex(INFO_PHOTO_NAME));
          final String signature = cursor.getString(cursor.getColumnIndex(SIGNATURE));
          // Type strings are compared exactly and case-sensitively against the value
          // field.getType() gave when the row was written.
          if (fieldType.equals("TextLabel")) {
            final LabelData labelData =
                new LabelData(fieldId, fieldLabel, fieldOrder, initiallyVisible);
            fields.add(labelData);
          } else if (fieldType.equals("SectionLabel")) {
            final SectionData sectionData =
                new SectionData(fieldId, fieldLabel, fieldOrder, initiallyVisible);
            fields.add(sectionData);
          } else if (fieldType.equals("WorkflowField")) {
            final WorkflowData sectionData =
                new WorkflowData(fieldId, fieldLabel, fieldOrder, initiallyVisible);
            fields.add(sectionData);
          } else if (fieldType.equals("InformationText")) {
            InformationData informationData =
                new InformationData(fieldId, fieldLabel, fieldOrder, initiallyVisible);
            fields.add(informationData);
          } else if (fieldType.equals("InformationalPicture")) {
            InformationalPictureData informationalPictureData =
                new InformationalPictureData(fieldId, fieldLabel, fieldRequired,
                    fieldEditable, fieldOrder, initiallyVisible, informationPhotoLink,
                    informationPhotoName);
            fields.add(informationalPictureData);
          } else if (fieldType.equals("Signature")) {
            SignatureData signatureData =
                new SignatureData(fieldId, fieldLabel, fieldOrder, fieldEditable,
                    fieldRequired, conditionedFields, initiallyVisible,
                    showPreviousAnswer, previousData, signature);
            fields.add(signatureData);
          } else if (fieldType.equals("TextField")) {
            final SingleTextData textData =
                new SingleTextData(fieldId, fieldLabel, fieldRequired, fieldEditable,
                    fieldValue, fieldMaxSize, fieldOrder, initiallyVisible,
                    showPreviousAnswer, previousData);
            fields.add(textData);
          } else if (fieldType.equals("MultiTextField")) {
            final MultiTextData textData =
                new MultiTextData(fieldId, fieldLabel, fieldRequired, fieldEditable,
                    fieldValue, fieldMaxSize, fieldOrder, initiallyVisible, showPreviousAnswer,
                    previousData);
            fields.add(textData);
          } else if (fieldType.equals("DECIMAL_TEXT") ||
              fieldType.equals("INTEGER_TEXT")) {
            // Both min and max columns must hold decimal text: new BigDecimal throws on null or
            // non-numeric text, and that exception ends the whole read. populateContentValues
            // fills them from minValue and maxValue for these two types.
            final SingleTextData textData =
                new SingleTextData(fieldId, fieldType, fieldLabel, fieldRequired,
                    fieldEditable, fieldValue, new BigDecimal(minValue),
                    new BigDecimal(maxValue), maxDecimalNumber, fieldOrder, initiallyVisible,
                    showPreviousAnswer, previousData);
            fields.add(textData);
          } else if (fieldType.equals("CheckBoxGroup")) {
            checkBoxData =
                new CheckBoxData(fieldId, fieldLabel, fieldRequired, fieldEditable,
                    fieldOrder, conditionedFields, initiallyVisible, showPreviousAnswer,
                    previousData);
            fields.add(checkBoxData);
          } else if (fieldType.equals("CheckBox")) {
            // Options go into the group object, which is already in the list, so the list order is
            // decided by group rows alone.
            if (null != checkBoxData) {
              checkBoxData.addOption(fieldId, fieldLabel, fieldValue, fieldEditable, fieldOrder);
            }
          } else if (fieldType.equals("RadioButtonGroup")) {
            radioButtonData =
                new RadioButtonData(fieldId, fieldLabel, fieldRequired, fieldEditable,
                    fieldOrder, conditionedFields, initiallyVisible, showPreviousAnswer,
                    previousData);
            fields.add(radioButtonData);
          } else if (fieldType.equals("RadioButton")) {
            if (null != radioButtonData) {
              radioButtonData.addOption(fieldId, fieldLabel, fieldValue, fieldEditable,
                  fieldOrder);
            }
          } else if (fieldType.equals("ComboBox")) {
            final ComboBoxData comboBoxData =
                new ComboBoxData(fieldId, fieldLabel, fieldRequired, fieldEditable, fieldOptions,
                    fieldValue, fieldOrder, conditionedFields, initiallyVisible,
                    showPreviousAnswer, previousData);
            fields.add(comboBoxData);
          } else if (fieldType.equals("TimeStamp") ||
              fieldType.equals("DatePicker")) {
            // field_value must hold the timestamp as decimal text, which populateContentValues
            // writes with String.valueOf; Long.parseLong throws on null or other text.
            final TimeStampData timeStampData =
                new TimeStampData(fieldId, fieldLabel, fieldType, fieldRequired, fieldEditable,
                    Long.parseLong(fieldValue), fieldFormat, fieldOrder, initiallyVisible,
                    showPreviousAnswer, previousData);
            fields.add(timeStampData);
          } else if (fieldType.equals("PictureField")) {
            PictureGroupData pictureGroupData =
                new PictureGroupData(fieldId, fieldLabel, fieldRequired, fieldEditable,
                    fieldMaxSize, fieldOrder, conditionedFields, initiallyVisible,
                    showPreviousAnswer, previousData);
            fields.add(pictureGroupData);
          } else if (fieldType.equals("Stopwatch")) {
            StopWatchData stopwatch;
            // A stored value is the whole StopWatchData that Gson serialised on write, so id,
            // label and every other property come from that JSON rather than from the row's
            // columns.
            if (fieldValue != null) {
              stopwatch = new Gson().fromJson(fieldValue, StopWatchData.class);
            } else {
              stopwatch = new StopWatchData(fieldId, fieldLabel, fieldOrder, true,
                  fieldEditable, conditionedFields, initiallyVisible, showPreviousAnswer,
                  previousData);
              // Without a stored value the stopwatch starts with an empty duration
              StopWatchContent content = new StopWatchContent();
              content.setDuration(0L);
              stopwatch.setStopWatchContent(content);
            }
            fields.add(stopwatch);
          } else if (fieldType.equals("Barcode")) {
            BarcodeData barcodeData =
                new BarcodeData(fieldId, fieldLabel, fieldOrder, true, fieldEditable,
                    conditionedFields, initiallyVisible, showPreviousAnswer, previousData);
            // Built from the columns first; only barcode and format are copied from the stored
            // JSON. Gson returns null for a null string, which leaves both unset.
            BarcodeData tempBarcode = new Gson().fromJson(fieldValue, BarcodeData.class);
            if (tempBarcode != null) {
              barcodeData.setBarcode(tempBarcode.getBarcode());
              barcodeData.setFormat(tempBarcode.getFormat());
            }
            fields.add(barcodeData);
          } else if (fieldType.equals("Counter")) {
            CounterData counterData =
                new CounterData(fieldId, fieldLabel, fieldOrder, false, fieldEditable,
                    conditionedFields, initiallyVisible, showPreviousAnswer, previousData);
            // Same pattern as Barcode: the columns give the base object, and the stored JSON
            // supplies only min, max and value.
            CounterData tempData = new Gson().fromJson(fieldValue, CounterData.class);
            if (tempData != null) {
              counterData.setMin(tempData.getMin());
              counterData.setMax(tempData.getMax());
              counterData.setValue(tempData.getValue());
            }
            fields.add(counterData);
          }
        } while (cursor.moveToNext());

        return fields;
      }

      return Collections.emptyList();
    }

    /**
     * Builds a full insert row: the shared columns for every type, then the type's own columns.
     * Types with no branch below, such as labels or sections, store only the shared columns.
     */
    public static void populateContentValues(final ContentValues cv,
        final long formKeyId, final FieldData field) {
      final String type = field.getType();

      cv.put(FORM_KEY, formKeyId);
      cv.put(FIELD_ID, field.getId());
      cv.put(FIELD_TYPE, type);
      cv.put(FIELD_LABEL, field.getLabel());
      cv.put(FIELD_REQUIRED, field.isRequired() ? 1 : 0);
      cv.put(FIELD_EDITABLE, field.isEditable() ? 1 : 0);
      cv.put(INITIALLY_VISIBLE, field.isInitiallyVisible() ? 1 : 0);
      cv.put(FIELD_ORDER, field.getOrder());
      // -1 rather than 0 marks false; readFormFieldRecords tests only for 1, so either reads back
      // as false.
      cv.put(SHOW_PREVIOUS_ANSWER, field.isShowPreviousAnswer() ? 1 : -1);
      cv.put(PREVIOUS_DATA, field.getPreviousData());
      cv.put(CONDITIONED_FIELDS, field.serializedConditionedFields());

      // MultiTextField is cast to SingleTextData as well, so the cast relies on MultiTextData
      // being a SingleTextData.
      if (type.equals("TextField") ||
          type.equals("MultiTextField")) {
        final SingleTextData textData = (SingleTextData) field;
        cv.put(FIELD_VALUE, textData.getValue());
        cv.put(FIELD_MAX_SIZE, textData.getMaxLength());
      } else if (type.equals("InformationalPicture")) {
        final InformationalPictureData informationalPictureData =
            (InformationalPictureData) field;
        cv.put(INFO_PHOTO_LINK, informationalPictureData.getInformationalPhotoLink());
        cv.put(INFO_PHOTO_NAME, informationalPictureData.getInformationalPhotoName());
      } else if (type.equals("Signature")) {
        SignatureData signatureData = (SignatureData) field;
        String signature = signatureData.getFieldData();
        cv.put(SIGNATURE, signature);
      } else if (type.equals("DECIMAL_TEXT") ||
          type.equals("INTEGER_TEXT")) {
        final SingleTextData decimalTextData = (SingleTextData) field;
        cv.put(FIELD_VALUE, decimalTextData.getValue());
        cv.put(FIELD_MIN_VALUE, decimalTextData.minValue.toString());
        cv.put(FIELD_MAX_VALUE, decimalTextData.maxValue.toString());
        cv.put(FIELD_MAX_DECIMAL_NUMBER, decimalTextData.maxDecimalNumber);
      } else if (type.equals("CheckBox") ||
          type.equals("RadioButton")) {
        final OptionFieldData optionFieldData = (OptionFieldData) field;
        // Option state is kept as the text true or false in field_value.
        cv.put(FIELD_VALUE, optionFieldData.isChecked() ? "true" : "false");
        cv.put(FIELD_EDITABLE, field.isEditable() ? 1 : 0);
      } else if (type.equals("ComboBox")) {
        final ComboBoxData comboBoxData = (ComboBoxData) field;
        cv.put(FIELD_VALUE, comboBoxData.getValue());
        cv.put(FIELD_OPTIONS, comboBoxData.getPossibleOptions());
      } else if (type.equals("TimeStamp") ||
          type.equals("DatePicker")) {
        final TimeStampData timeStampData = (TimeStampData) field;
        cv.put(FIELD_VALUE, String.valueOf(timeStampData.getTimeStamp()));
        // The format is put as text into an INTEGER column; SQLite's integer affinity converts
        // numeric text, and readFormFieldRecords reads it with getInt.
        cv.put(FIELD_FORMAT, String.valueOf(timeStampData.getDateFormat()));
      } else if (type.equals("PictureField")) {
        PictureGroupData pictureGroupData = (PictureGroupData) field;
        cv.put(FIELD_MAX_SIZE, pictureGroupData.getMaxPictures());
      } else if (type.equals("Stopwatch")) {
        // Stopwatch, Counter and Barcode keep the whole field object as Gson JSON in field_value,
        // which readFormFieldRecords deserialises again.
        cv.put(FIELD_VALUE, new Gson().toJson(field));
      } else if (type.equals("Counter")) {
        cv.put(FIELD_VALUE, new Gson().toJson(field));
      } else if (type.equals("Barcode")) {
        cv.put(FIELD_VALUE, new Gson().toJson(field));
      }
    }

    /**
     * Value-only variant for text, numeric text, option, combo box and date fields. Unlike
     * populateFieldValueUpdated it adds no form_key_id and has no case for Signature, Stopwatch,
     * Barcode or Counter, leaving cv empty for them and for any other type.
     */
    public static void populateFieldValue(final ContentValues cv, final FieldData fieldData) {
      final String type = fieldData.getType();
      if (type.equals("TextField") ||
          type.equals("MultiTextField")) {
        final SingleTextData textData = (SingleTextData) fieldData;
        cv.put(FIELD_VALUE, textData.getValue());
      } else if (type.equals("DECIMAL_TEXT") ||
          type.equals("INTEGER_TEXT")) {
        final SingleTextData integerTextData = (SingleTextData) fieldData;
        cv.put(FIELD_VALUE, integerTextData.getValue());
      } else if (type.equals("CheckBox") ||
          type.equals("RadioButton")) {
        final OptionFieldData optionFieldData = (OptionFieldData) fieldData;
        cv.put(FIELD_VALUE, optionFieldData.isChecked() ? "true" : "false");
      } else if (type.equals("ComboBox")) {
        final ComboBoxData comboBoxData = (ComboBoxData) fieldData;
        cv.put(FIELD_VALUE, comboBoxData.getValue());
      } else if (type.equals("TimeStamp") ||
          type.equals("DatePicker")) {
        final TimeStampData timeStampData = (TimeStampData) fieldData;
        cv.put(FIELD_VALUE, String.valueOf(timeStampData.getTimeStamp()));
      }
    }

    /**
     * Used by updateFormRecords. It always puts form_key_id first, then the one column holding the
     * field's current value; Signature goes to the SIGNATURE column instead of field_value.
     * Structural columns such as label, order or options are never touched.
     */
    public static void populateFieldValueUpdated(final ContentValues cv, final FieldData fieldData,
        final long formId) {
      final String type = fieldData.getType();
      cv.put(FORM_KEY, formId);
      if (type.equals("TextField") ||
          type.equals("MultiTextField")) {
        final SingleTextData textData = (SingleTextData) fieldData;
        cv.put(FIELD_VALUE, textData.getValue());
      } else if (type.equals("Signature")) {
        final SignatureData signatureData = (SignatureData) fieldData;
        final String signature = signatureData.getFieldData();
        cv.put(SIGNATURE, signature);
      } else if (type.equals("Stopwatch")) {
        // The whole field object is serialised, matching what readFormFieldRecords expects to
        // deserialise for Stopwatch rows; Barcode and Counter below follow the same format.
        cv.put(FIELD_VALUE, new Gson().toJson(fieldData));
      } else if (type.equals("Barcode")) {
        cv.put(FIELD_VALUE, new Gson().toJson(fieldData));
      } else if (type.equals("DECIMAL_TEXT") ||
          type.equals("INTEGER_TEXT")) {
        final SingleTextData integerTextData = (SingleTextData) fieldData;
        cv.put(FIELD_VALUE, integerTextData.getValue());
      } else if (type.equals("Counter")) {
        cv.put(FIELD_VALUE, new Gson().toJson(fieldData));
      } else if (type.equals("CheckBox") ||
          type.equals("RadioButton")) {
        final OptionFieldData optionFieldData = (OptionFieldData) fieldData;
        cv.put(FIELD_VALUE, optionFieldData.isChecked() ? "true" : "false");
      } else if (type.equals("ComboBox")) {
        final ComboBoxData comboBoxData = (ComboBoxData) fieldData;
        cv.put(FIELD_VALUE, comboBoxData.getValue());
      } else if (type.equals("TimeStamp") ||
          type.equals("DatePicker")) {
        final TimeStampData timeStampData = (TimeStampData) fieldData;
        cv.put(FIELD_VALUE, String.valueOf(timeStampData.getTimeStamp()));
      }
    }
  }

}
