/*
 * Mapping between a user group and a store, compared by group id, then store id. Its id comes from
 * the hash of getKey(), and a single Integer query matches when it equals either the group id or
 * the store id.
 */
package com.syvitor.model;

import android.content.Context;

import com.syvitor.common.SimpleMap;
import com.syvitor.repository.RepositoryItem;

public class UserGroupStoreMapping extends RepositoryItem<UserGroupStoreMapping> {
    public int userGroupId;
    public int storeId;

    public int compareTo(UserGroupStoreMapping arg) {
        if ((this.userGroupId == arg.userGroupId) && (this.storeId == arg.storeId)){
            return 0;
        }else if (this.userGroupId != arg.userGroupId) {
            return ((Integer) this.userGroupId).compareTo(arg.userGroupId);
        }else{
            return ((Integer) this.storeId).compareTo(arg.storeId);
        }
    }

    public int getId() {
        return getKey().hashCode();
    }

    public boolean matchesQuery(Object query) {
        // The query is cast to Integer, so a different type throws a ClassCastException; the same
        // number can match as either a group id or a store id.
        Integer stringQuery = (Integer) query;
        return (Integer.valueOf(this.userGroupId).equals(stringQuery) || Integer.valueOf(this.storeId).equals(stringQuery));
    }

    public SimpleMap toSimpleHashMap(Context context) {
        SimpleMap item = new SimpleMap();
        // Both ids are shown as plain numbers, the group as title and the store as details.
        item.put("title", String.valueOf(this.userGroupId));
        item.put("details", String.valueOf(this.storeId));
        return item;
    }
}
