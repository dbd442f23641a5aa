/*
 * Base for stored items: each is an ActiveRecordBase row that also supplies an integer id, an
 * optional key, query matching and a SimpleMap view. Each item also carries a sync flag that
 * transactional imports read. Its Comparable order drives the repositories' sorting, and the safe
 * wrappers log ActiveRecordException instead of throwing it.
 */
package com.syvitor.repository;

import android.content.Context;

import com.syvitor.common.SimpleMap;

import java.util.List;

import org.kroz.activerecord.ActiveRecordBase;
import org.kroz.activerecord.ActiveRecordException;

import timber.log.Timber;

public abstract class RepositoryItem<T> extends ActiveRecordBase implements Comparable<T> {

    public final static int SYNC_OPERATION_ADD = 1;
    public final static int SYNC_OPERATION_REMOVE = 2;
    private static final String TAG = "MI-RepositoryItem<T>";
    /**
     * 0 means neither add nor remove, so transactional imports skip the item.
     */
    private int syncOperation = 0;

    public RepositoryItem() {}

    public abstract int getId();

    public RepositoryKey<?> getKey() {
        return null;    // No key unless overridden by a subclass
    }

    public abstract boolean matchesQuery(Object query);

    public abstract SimpleMap toSimpleHashMap(Context context);

    /**
     * Here a null query returns -1 instead of matching everything; indexOf yields the first
     * element equal to the match.
     */
    public static <U extends RepositoryItem> int listPos(List<U> items, Object query) {
        if (query == null) return(-1);

        for (U item : items) {
            if (item.matchesQuery(query)) {
                return(items.indexOf(item));
            }
        }
        return(-1);
    }

    public static <U extends RepositoryItem> U getItemFromList(List<U> items, Object query) {
        if (query == null) return(null);

        for (U item : items) {
            if (item.matchesQuery(query)) {
                return(item);
            }
        }
        return(null);
    }

    public synchronized void setOperation(int operation) { syncOperation = operation; }
    /**
     * Only "A" or "D", in any case, change the flag; any other text leaves it unchanged.
     */
    public synchronized void setOperation(String operation) {
        if (operation.equalsIgnoreCase("A")) syncOperation = SYNC_OPERATION_ADD;
        else if (operation.equalsIgnoreCase("D")) syncOperation = SYNC_OPERATION_REMOVE;
    }
    public synchronized int getOperation() { return(syncOperation); }

    public synchronized void safeSave() {
        try { save(); } catch (ActiveRecordException ex) {
            Timber.tag(TAG).e("Error saving item to local database => " + ex.getMessage());
        }
    }
    public synchronized void safeUpdate() {
        try { update(); } catch (ActiveRecordException ex) {
            Timber.tag(TAG).e("Error updating item to local database => " + ex.getMessage());
        }
    }
    public synchronized void safeDelete() {
        try { delete(); } catch (ActiveRecordException ex) {
            Timber.tag(TAG).e("Error removing item from local database => " + ex.getMessage());
        }
    }
}
