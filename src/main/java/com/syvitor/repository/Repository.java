/*
 * Keeps an in-memory set of items keyed by integer id, seeded from the local database at
 * construction when one is given. Two structures are kept in step: a map from id to item, and a
 * list of ids that fixes the listing order used by queryItems and the SimpleMap exports. Every
 * public mutator goes through addItem and removeItem, which update both structures together and
 * attach the database handle to the item; this class itself saves or deletes no rows. All public
 * methods synchronize on the repository instance.
 */
package com.syvitor.repository;

import android.content.Context;

import com.syvitor.common.SimpleMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.kroz.activerecord.ActiveRecordBase;

import timber.log.Timber;

/**
 * Base class for any repository. A repository is a list of elements that may be kept synchronized with a database (and
 * therefore be persisted locally).
 * The contents can be queried using an abstract search object and sorted based on the comparing methods provided by the
 * 'T' type (see RepositoryItem).
 * Additionally, it allows to insert items in a transactional manner or import them integrally.
 */
public class Repository<T extends RepositoryItem> {
    private static final String TAG = "MI-Repository<T>";
    protected Context context;
    protected ActiveRecordBase database;
    protected Class tClass;
    /**
     * Ids in listing order; queryItems walks this list, so an id held in the map but absent here
     * is never listed.
     */
    protected ArrayList<Integer> itemIds = new ArrayList<Integer>();
    /**
     * The LinkedHashMap keeps insertion order, which queryFirstItem follows instead of itemIds.
     */
    protected HashMap<Integer, T> items = new LinkedHashMap<Integer, T>();

    protected Repository(Context ctx) { context = ctx; };

    public Repository(Context ctx, ActiveRecordBase db, Class _tClass) {
        this(ctx);
        database = db;
        tClass = _tClass;
        if (db != null) {
            try {
                // Loads every stored row of the given class; an exception is only logged and
                // leaves the repository empty or partly filled.
                List<T> _items = db.findAll(_tClass);
                itemIds.clear();
                for (int i = 0; i < _items.size(); i++) {
                    T item = (T) _items.get(i);
                    itemIds.add(item.getId());
                    // When two rows share an id, the first one loaded stays in the map.
                    if (!items.containsKey(item.getId()))
                        items.put(item.getId(), item);
                }
            } catch (Exception e) {
                Timber.tag(TAG).e("Error recovering entities from the local database => " + e.getMessage());
            }
        }
    };

    public synchronized int size() { return items.size(); };

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a decimal integer.
     */
    public synchronized boolean containsItem(String id) { return containsItem(Integer.parseInt(id)); };
    public synchronized boolean containsItem(Integer id) { return items.containsKey(id); };
    public synchronized boolean containsItem(int id) { return items.containsKey(id); };

    public synchronized T getItem(String id) { return getItem(Integer.parseInt(id)); }
    public synchronized T getItem(Integer id) { return items.get(id); }
    public synchronized T getItem(int id) { return items.get(id); }
    public synchronized T getItem(Long id) {
        // Keys are stored as Integer, so a Long key has to be converted first
        return id == null ? null : items.get(id.intValue());
    }

    public synchronized List<T> getAllItems(boolean sort) { return queryItems(null, sort); };

    /**
     * Walks itemIds so the result follows listing order; a null query keeps every item, and sort
     * applies the items' compareTo.
     */
    public synchronized List<T> queryItems(Object query, boolean sort) {
        List<T> _items = new ArrayList<T>();
        for (int itemId : itemIds) {
            T item = items.get(itemId);
            if ((query != null) && (!item.matchesQuery(query))) continue;
            _items.add(item);
        }
        if (sort) Collections.sort(_items);
        return _items;
    }

    /**
     * Returns the first match in map insertion order, or null if none matches; a null query
     * returns the first item held.
     */
    public synchronized T queryFirstItem(Object query) {
        T result = null;
        for (T item : items.values()) {
            if ((query == null) || (item.matchesQuery(query))) {
                result = item;
                break;
            }
        }
        return result;
    }

    public synchronized List<SimpleMap> getAllItemsAsSimpleMapList(boolean sort) {
        return queryAsSimpleMapList(null, sort);
    }

    public synchronized List<SimpleMap> queryAsSimpleMapList(Object query, boolean sort) {
        List<T> result = queryItems(query, sort);
        ArrayList<SimpleMap> simpleMaps = new ArrayList<SimpleMap>();

        for (T item : result) {
            SimpleMap simpleMap = item.toSimpleHashMap(context);
            // Overwrites any "id" entry that toSimpleHashMap put in the map.
            simpleMap.put("id", Integer.toString(item.getId()));
            simpleMaps.add(simpleMap);
        }
        return simpleMaps;
    }

    /**
     * Replaces in place: with itemIds [5,7,9], importing id 7 records index 1, removes it and
     * reinserts it at 1. An id not yet held goes in at index 0, the front.
     */
    public synchronized void fullyImportItem(T item) {
        int _position = 0;
        int _key = item.getId();

        if (items.containsKey(_key)) {
            _position = itemIds.indexOf(item.getId());
            removeItem(items.get(_key));
        }

        addItem(_position, item);
    }

    public synchronized void fullyImportItems(T[] values) { fullyImportItems(Arrays.asList(values)); };

    /**
     * Makes the repository mirror values. Example: holding [1,2,3] and importing [3,4] removes 1
     * and 2, then removes and re-appends 3, then appends 4, giving [3,4]; the final order is that
     * of values.
     */
    public synchronized void fullyImportItems(List<T> values) {
        /*
         * Check which items were deleted from the cache.
         */
        List<Integer> deletedEntryIds = new ArrayList<Integer>();

        // Ids are collected first and removed afterwards, because changing the map while iterating
        // its key set throws ConcurrentModificationException.
        for (int id : items.keySet()) {
            boolean deleted = true;
            for (T item : values) {
                if (item.getId() == id) {
                    deleted = false;
                    break;
                }
            }
            if (deleted) deletedEntryIds.add(id);
        }

        /*
         * Remove the non-existing items
         */
        for (int deletedId : deletedEntryIds) {
            removeItem(items.get(deletedId));
        }

        /*
         * Add or replace the new elements.
         */
        for (T item : values) {
            int _key = item.getId();
            if (items.containsKey(_key)) {
                /*
                 * Delete the old entry.
                 */
                removeItem(items.get(_key));
            }

            // Appends at the end, so a replaced item loses its former position, unlike in
            // fullyImportItem.
            addItem(item);
        }
    }

    /**
     * ADD inserts only ids not yet held, so existing items are not replaced; REMOVE drops held
     * ids; any other operation value is ignored.
     */
    public synchronized void transactionallyImportItems(List<T> values) {
        /*
         * Add or replace the new elements.
         */
        for (T item : values) {
            if (item.getOperation() == RepositoryItem.SYNC_OPERATION_ADD) {
                if (!items.containsKey(item.getId())) {
                    addItem(item);
                }
            } else if (item.getOperation() == RepositoryItem.SYNC_OPERATION_REMOVE) {
                if (items.containsKey(item.getId())) {
                    removeItem(items.get(item.getId()));
                }
            }
        }
    }

    public synchronized void putItems(List<T> values) {
        for (T item : values) {
            putItem(item);
        }
    }

    /**
     * A replaced item is removed and re-appended, so it moves to the end of the listing order.
     */
    public synchronized void putItem(T value) {
        if (items.containsKey(value.getId())) {
            removeItem(items.get(value.getId()));
            addItem(value);
        } else {
            addItem(value);
        }
    }

    protected synchronized void removeItem(T item) {
        if (database != null) item.setDatabase(database.getDatabase());
        items.remove(item.getId());
        // The Object cast selects remove(Object); without it, remove(int) would treat the id as a
        // list index.
        itemIds.remove((Object)item.getId());
    }

    /**
     * position must be between 0 and itemIds.size(), or ArrayList.add throws
     * IndexOutOfBoundsException.
     */
    protected synchronized void addItem(int position, T item) {
        if (database != null) item.setDatabase(database.getDatabase());
        items.put(item.getId(), item);
        itemIds.add(position, item.getId());
    }

    protected synchronized void addItem(T item) {
        int position = itemIds.size();
        addItem(position, item);
    }

    /**
     * Swaps the stored object without touching itemIds, so the item keeps its slot; only ids
     * already held become listable this way.
     */
    protected synchronized void updateItem(T item) {
        if (database != null) item.setDatabase(database.getDatabase());
        items.put(item.getId(), item);
    }
}
