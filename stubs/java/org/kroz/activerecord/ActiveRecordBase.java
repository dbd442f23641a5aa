// Stand-in for the android-active-record library (org.kroz.activerecord), written for this project; no maker's code.
package org.kroz.activerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A record kept in a row of its class's table, identified by the row's "_id". The instance
 * returned by open() is the connection used to read whole tables.
 */
public class ActiveRecordBase {
    private Database database;
    private long _id;

    public ActiveRecordBase() {
    }

    public static ActiveRecordBase open(Context context, String name, int version) throws ActiveRecordException {
        ActiveRecordBase connection = new ActiveRecordBase();
        try {
            connection.database = new Database(context, name, version);
        } catch (RuntimeException e) {
            throw new ActiveRecordException(e);
        }
        return connection;
    }

    public void close() {
        database.close();
    }

    public Database getDatabase() {
        return database;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    /**
     * Every row of the class's table, in insertion order. The class needs a no-arg constructor.
     */
    public <T extends ActiveRecordBase> List<T> findAll(Class<T> type) throws ActiveRecordException {
        Database db = requireDatabase();
        List<T> result = new ArrayList<>();
        Cursor c = null;
        try {
            List<Field> fields = Database.columns(type);
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            c = db.sql().query(db.table(type), null, null, null, null, null, Database.ID);
            int idIndex = c.getColumnIndexOrThrow(Database.ID);
            while (c.moveToNext()) {
                T item = constructor.newInstance();
                ActiveRecordBase record = item;
                record.database = db;
                record._id = c.getLong(idIndex);
                for (Field f : fields) readField(c, f, item);
                result.add(item);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ActiveRecordException(e);
        } finally {
            if (c != null) c.close();
        }
        return result;
    }

    /**
     * Inserts a new row, or updates this record's row if it was already saved or loaded.
     */
    public long save() throws ActiveRecordException {
        if (_id != 0) {
            update();
            return _id;
        }
        Database db = requireDatabase();
        try {
            _id = db.sql().insertOrThrow(db.table(getClass()), null, toValues());
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ActiveRecordException(e);
        }
        return _id;
    }

    public int update() throws ActiveRecordException {
        Database db = requireDatabase();
        try {
            return db.sql().update(db.table(getClass()), toValues(), Database.ID + " = ?",
                    new String[]{String.valueOf(_id)});
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ActiveRecordException(e);
        }
    }

    public int delete() throws ActiveRecordException {
        Database db = requireDatabase();
        try {
            int count = db.sql().delete(db.table(getClass()), Database.ID + " = ?",
                    new String[]{String.valueOf(_id)});
            _id = 0;
            return count;
        } catch (RuntimeException e) {
            throw new ActiveRecordException(e);
        }
    }

    private Database requireDatabase() throws ActiveRecordException {
        if (database == null) throw new ActiveRecordException("No database set on " + getClass().getSimpleName());
        return database;
    }

    private ContentValues toValues() throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : Database.columns(getClass())) {
            String column = Database.quote(f.getName());
            Object v = f.get(this);
            if (v == null) values.putNull(column);
            else if (v instanceof String) values.put(column, (String) v);
            else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
            else if (v instanceof Date) values.put(column, ((Date) v).getTime());
            else if (v instanceof byte[]) values.put(column, (byte[]) v);
            else if (v instanceof Double || v instanceof Float) values.put(column, ((Number) v).doubleValue());
            else values.put(column, ((Number) v).longValue());
        }
        return values;
    }

    private static void readField(Cursor c, Field f, Object item) throws ReflectiveOperationException {
        int i = c.getColumnIndex(f.getName());
        if (i < 0) return;
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) f.set(item, null);
        } else if (t == String.class) f.set(item, c.getString(i));
        else if (t == byte[].class) f.set(item, c.getBlob(i));
        else if (t == int.class || t == Integer.class) f.set(item, c.getInt(i));
        else if (t == long.class || t == Long.class) f.set(item, c.getLong(i));
        else if (t == short.class || t == Short.class) f.set(item, c.getShort(i));
        else if (t == boolean.class || t == Boolean.class) f.set(item, c.getLong(i) != 0);
        else if (t == float.class || t == Float.class) f.set(item, c.getFloat(i));
        else if (t == double.class || t == Double.class) f.set(item, c.getDouble(i));
        else f.set(item, t.getConstructor(long.class).newInstance(c.getLong(i)));
    }
}
