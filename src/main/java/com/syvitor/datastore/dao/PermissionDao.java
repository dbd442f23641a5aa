/*
 * Keeps permissions in a map keyed by long id and, when a full list arrives, also copies it into
 * the session, rebuilds the session's permission state and saves the session.
 */
package com.syvitor.datastore.dao;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.model.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionDao {

    private Map<Long, Permission> permissions = new HashMap<>();

    public synchronized void create(Permission permission) {
        permissions.put(permission.getId(), permission);
    }

    public synchronized void create(List<Permission> permissionList) {
        // The session array is sized to the list and filled in list order, while the map is not
        // cleared, so it may keep permissions the session no longer has.
        SyviTorApplication.getInstance().getSession().setPermissions(new Permission[permissionList.size()]);


        for (int i = 0; i < permissionList.size(); i++) {
            permissions.put(permissionList.get(i).getId(), permissionList.get(i));
            SyviTorApplication.getInstance().getSession().getPermissions()[i] = permissionList.get(i);
        }

        SyviTorApplication.getInstance().getSession().initializePermissions();
        SyviTorApplication.getInstance().getSession().save();

    }

    public synchronized Permission getPermission(long id) {
        return permissions.get(id);
    }

    public synchronized List<Permission> getPermissions() {
        return new ArrayList<>(permissions.values());
    }

    public synchronized void delete(int id) {
        // The cast makes the key a Long; an int would box to Integer and never match.
        permissions.remove((long) id);
    }
}
