/*
 * Keeps items in a hash map keyed by each item's RepositoryKey, seeded from the local database
 * when one is given. Unlike the integer-keyed repository, addItem and removeItem write through:
 * with a database set, adding saves the item's row and removing deletes it. As a result, putItem
 * and fullyImportItems on an existing key delete the row and then save it again. No separate order
 * list exists, so unsorted results come back in hash-map order. Lookups depend on the key type's
 * equals and hashCode.
 */
package com.syvitor.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.kroz.activerecord.ActiveRecordBase;
import org.kroz.activerecord.Database;

import timber.log.Timber;

/**
 * Base class for any repository. A repository is a list of elements that may be kept synchronized with a database (and
 * therefore be persisted locally).
 * The contents can be queried using an abstract search object and sorted based on the comparing methods provided by the
 * 'T' type (see RepositoryItem).
 * Items are indexed by a generic primary key (see RepositoryKey).
 */
public class RepositoryGenericPKey<K extends RepositoryKey, T extends RepositoryItem> {
    private static final String TAG = "MI-Repository<T>";
    protected Context context;
    protected ActiveRecordBase database;
    protected Class tClass;
    /**
     * HashMap allows a null key, so items that keep the default null getKey would all share one
     * entry.
     */
    private final HashMap<K, T> items = new HashMap<K, T>();

    protected RepositoryGenericPKey(Context ctx) {
        context = ctx;
    }

    public RepositoryGenericPKey(Context ctx, ActiveRecordBase db, Class _tClass) {
        this(ctx);
        database = db;
        tClass = _tClass;
        if (db != null) {
            try {
                List<T> _items = db.findAll(_tClass);
                for (T item : _items) {
                    // The first row loaded for an equal key is kept.
                    K pKey = (K) item.getKey();
                    if (!items.containsKey(pKey)) {
                        items.put(pKey, item);
                    }
                }
            } catch (Exception e) {
                Timber.tag(TAG).e("Error recovering entities from the local database => " + e.getMessage());
            }
        }
    }

    ;

    public synchronized int size() {
        return items.size();
    }

    ;

    public synchronized boolean containsItem(K id) {
        return items.containsKey(id);
    }

    ;

    public synchronized T getItem(K id) {
        return items.get(id);
    }

    public synchronized List<T> getAllItems(boolean sort) {
        return queryItems(null, sort);
    }

    ;

    /**
     * A null query copies every value; otherwise only matching items are kept. Without sort, the
     * order follows the hash map.
     */
    public synchronized List<T> queryItems(Object query, boolean sort) {
        List<T> _items = new ArrayList<T>();
        if (query != null) {
            for (T item : items.values()) {
                if ((query != null) && (!item.matchesQuery(query))) continue;
                _items.add(item);
            }
        } else {
            _items.addAll(items.values());
        }
        if (sort) Collections.sort(_items);
        return _items;
    }

    /**
     * Matches by key equals; entries that disappear are also deleted from the database, and every
     * incoming value is saved.
     */
    public synchronized void fullyImportItems(List<T> values) {
        /*
         * Check which items were deleted from the cache.
         */
        List<K> deletedEntryIds = new ArrayList<K>();

        for (K id : items.keySet()) {
            boolean deleted = true;
            for (T item : values) {
                if (item.getKey().equals(id)) {
                    deleted = false;
                    break;
                }
            }
            if (deleted) deletedEntryIds.add(id);
        }

        /*
         * Remove the non-existing items
         */
        for (K deletedId : deletedEntryIds) {
            removeItem(items.get(deletedId));
        }

        /*
         * Add or replace the new elements.
         */
        for (T item : values) {
            K _key = (K) item.getKey();
            if (items.containsKey(_key)) {
                /*
                 * Delete the old entry.
                 */
                removeItem(items.get(_key));
            }

            addItem(item);
        }
    }

    public synchronized void putItems(List<T> values) {
        for (T item : values) {
            putItem(item);
        }
    }

    public synchronized void putItem(T value) {
        K _key = (K) value.getKey();
        if (items.containsKey(_key)) {
            removeItem(items.get(value.getKey()));
            addItem(value);
        } else {
            addItem(value);
        }
    }

    /**
     * The handle is attached before safeDelete so the delete runs against this repository's
     * database; a failed delete is only logged, and the entry is still dropped.
     */
    public synchronized void removeItem(T item) {
        if (database != null) {
            item.setDatabase(database.getDatabase());
            item.safeDelete();
        }
        K pKey = (K) item.getKey();
        items.remove(pKey);
    }

    /**
     * The parameter shadows the field, so the map is reached through this.items; the database
     * handle is fetched once for the whole list.
     */
    public synchronized void removeItems(List<T> items) {
        Database db = null;
        if (database != null) {
            db = database.getDatabase();
        }
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            if (db != null) {
                item.setDatabase(db);
                item.safeDelete();
            }
            K pKey = (K) item.getKey();
            try {
                this.items.remove(pKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves first, then indexes; a failed save is only logged, so the item is still held in
     * memory.
     */
    public synchronized void addItem(T item) {
        if (database != null) {
            item.setDatabase(database.getDatabase());
            item.safeSave();
        }
        items.put((K) item.getKey(), item);
    }
}
