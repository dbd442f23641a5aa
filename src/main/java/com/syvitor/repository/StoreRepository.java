package com.syvitor.repository;

import android.content.Context;

import com.syvitor.common.SimpleMap;
import com.syvitor.model.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kroz.activerecord.ActiveRecordBase;

/**
 * A special repository specialized for handling store-type models.
 * It provides methods to filter and organize them based on their group (which is not a sorting method in the pure sense,
 * but actually allows the organizing of the items to different groups).
 */
public class StoreRepository extends Repository<Store> {
    /**
     * Maps a group id to store ids in the order added. Only putItem and fullyImportItems update
     * it.
     */
    private final HashMap<Integer, ArrayList<Integer>> storesByGroupId = new HashMap<Integer, ArrayList<Integer>>();

    public StoreRepository(Context ctx) {
        super(ctx);
    }

    /**
     * db is ignored; database stays null and nothing is loaded.
     */
    public StoreRepository(Context ctx, ActiveRecordBase db, Class _tClass) {
        this(ctx);
        tClass = _tClass;
    }

    @Override
    public synchronized void putItem(Store value) {
        // Must be checked before super.putItem, after which it is always true. A replaced store
        // moves to its new group if groupId changed.
        boolean itemWasReplaced = containsItem(value.id);
        super.putItem(value);
        if (!itemWasReplaced || removeStoreFromOtherGroups(value)) {
            addStoreToGroup(value);
        }
    }

    public synchronized List<Store> getAllItemsByGroup(int groupId, boolean sort) {
        List<Store> storesList = new ArrayList<Store>();
        ArrayList<Integer> IDs = storesByGroupId.get(groupId);

        if (IDs == null) return(storesList);

        for (int ID : IDs) {
            // Yields null for an id no longer in items.
            storesList.add(items.get(ID));
        }

        if (sort) Collections.sort(storesList);

        return(storesList);
    }

    public synchronized Store getItem(int group_id, int storeId) {
        // Ids of zero or below return null without a lookup.
        if (storeId <= 0) return(null);

        List<Store> levelStores = getAllItemsByGroup(group_id, false);

        if (levelStores.isEmpty()) return(null);

        for (Store store : levelStores) {
            if (store.id == storeId) return(store);
        }

        return(null);
    }

    public synchronized List<SimpleMap> getAllItemsAsSimpleMapListStore(boolean sort, int group_id) {
        List<SimpleMap> simpleMaps = new ArrayList<SimpleMap>();
        for (Store store : getAllItemsByGroup(group_id, sort)) {
            // No "id" entry is added, unlike queryAsSimpleMapList.
            simpleMaps.add(store.toSimpleHashMap(context));
        }
        return simpleMaps;
    }

    @Override
    public synchronized void fullyImportItems(List<Store> values) {
        super.fullyImportItems(values);
        // Rebuilt from values. Duplicate stores appear twice in their group.
        storesByGroupId.clear();
        for (Store item : values) {
            addStoreToGroup(item);
        }
    }

    /**
     * Not synchronized itself; it is only called from synchronized methods.
     */
    private boolean removeStoreFromOtherGroups(Store item) {
        boolean removed = false;
        for (Map.Entry<Integer, ArrayList<Integer>> entry : storesByGroupId.entrySet()) {
            if (!entry.getKey().equals(item.groupId)) {
                removed |= entry.getValue().removeAll(Collections.singleton(item.id));
            }
        }
        return removed;
    }

    /**
     * Not synchronized itself; it is only called from synchronized methods.
     */
    private void addStoreToGroup(Store item) {
        ArrayList<Integer> levelStoresIDs = storesByGroupId.get(item.groupId);
        if (levelStoresIDs == null) {
            levelStoresIDs = new ArrayList<Integer>();
            storesByGroupId.put(item.groupId, levelStoresIDs);
        }
        levelStoresIDs.add(item.id);
    }
}
