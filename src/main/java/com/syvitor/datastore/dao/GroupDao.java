/*
 * Keeps groups in memory keyed by id and persists two selected group ids, the main selection and a
 * filter selection, in a preferences file scoped to the current server, user and organisation.
 * Changing either selection to a different id posts a GroupChange event on the default EventBus so
 * listeners can react. The preferences file name is rebuilt from the application's base URL and
 * session on each access.
 */
package com.syvitor.datastore.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.model.Group;
import com.syvitor.datastore.utils.GroupComparator;
import com.syvitor.eventbus.GroupChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GroupDao {

  public static final String TAG = "GroupDao";
  public static final String GROUP = "GROUP";
  public static final String FILTER_GROUP = "FILTER_GROUP";

  private Map<Integer, Group> groups = new HashMap<>();
  private GroupComparator comparator = new GroupComparator();

  public synchronized void create(Group group) {
    groups.put(group.getId(), group);
  }

  /**
   * Merges into the map: a group with an existing id replaces it, and groups not in the list stay.
   */
  public synchronized void create(List<Group> groupList) {

    for (int i = 0; i < groupList.size(); i++) {
      groups.put(groupList.get(i).getId(), groupList.get(i));
    }
  }

  public synchronized Group getGroup(int id) {
    return groups.get(id);
  }

  /**
   * Scans in map order and returns the first group whose name matches ignoring case, or -1 when
   * none does; with duplicate names, which id wins is not fixed.
   */
  public synchronized int getGroupIdByName(String name) {

    for (Group group : groups.values()) {
      if (group.getName().equalsIgnoreCase(name)) {
        return group.getId();
      }
    }

    return -1;
  }

  public synchronized void delete(int id) {
    groups.remove(id);
  }

  /**
   * Returns 0 when no selection has been stored for this scope.
   */
  public synchronized int getSelectedGroup() {
    SharedPreferences prefs = getSharedPrefs();
    return prefs.getInt(GROUP, 0);
  }

  public synchronized int getFilterSelectedGroup() {
    SharedPreferences prefs = getSharedPrefs();
    return prefs.getInt(FILTER_GROUP, 0);
  }

  // Preferences are scoped per server, user and organisation
  private SharedPreferences getSharedPrefs() {
    // For user 7 in organisation 3 the file is "GroupDao-", then the base URL, then "7-3", with no
    // separator before the user id.
    return SyviTorApplication.getInstance()
      .getSharedPreferences(TAG
        + '-'
        + SyviTorApplication.getInstance().getBaseUrl()
        + SyviTorApplication.getInstance().getSession().userId
        + '-'
        + SyviTorApplication.getInstance().getSession().orgId,
        Context.MODE_PRIVATE);
  }

  public synchronized void setSelectedGroup(int id) {

    // The old value is read before the write so the event fires only on a real change; saving the
    // same id twice posts nothing.
    int oldGroup = getSelectedGroup();

    SharedPreferences prefs = getSharedPrefs();
    prefs.edit().putInt(GROUP, id).apply();

    if (id != oldGroup) {
      EventBus.getDefault().post(new GroupChange());
    }
  }

  public synchronized void setFilterSelectedGroup(int id) {

    int oldGroup = getFilterSelectedGroup();

    SharedPreferences prefs = getSharedPrefs();
    prefs.edit().putInt(FILTER_GROUP, id).apply();

    if (id != oldGroup) {
      EventBus.getDefault().post(new GroupChange());
    }
  }

  public List<Group> getSortedGroups() {
    ArrayList<Group> groupList = new ArrayList<>(groups.values());
    Collections.sort(groupList, comparator);

    return groupList;
  }

  public void sortGroups(List<Group> groupList) {
    Collections.sort(groupList, comparator);
  }
}
