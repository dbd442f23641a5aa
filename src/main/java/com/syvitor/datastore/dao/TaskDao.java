package com.syvitor.datastore.dao;

import com.syvitor.common.SimpleMap;
import com.syvitor.datastore.model.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches the user's tasks by id in the order the server listed them, plus the count of tasks not
 * yet viewed.
 */
public class TaskDao {

    private Map<Long, Task> tasks = new LinkedHashMap<>();
    private Integer unreadCount;

    public synchronized void create(Task task) {
        tasks.put((long) task.getId(), task);
    }

    /**
     * The list is the user's full task list, so it replaces the cached one.
     */
    public synchronized void create(List<Task> taskList) {
        tasks.clear();
        for (int i = 0; i < taskList.size(); i++) {
            tasks.put((long) taskList.get(i).getId(), taskList.get(i));
        }
    }

    public synchronized Task getTask(long id) {
        return tasks.get(id);
    }

    public synchronized List<Task> getTasks() {
        return new ArrayList<>(tasks.values());
    }

    public synchronized void delete(int id) {
        // The cast makes the boxed key a Long so it matches the map's keys.
        tasks.remove((long) id);
    }

    public synchronized void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * List rows of the tasks whose status is one of the given ones, compared ignoring case.
     */
    public synchronized List<SimpleMap> queryAsSimpleMapList(ArrayList<String> statuses) {
        List<SimpleMap> list = new ArrayList<>();
        for (Task task : tasks.values()) {
            for (String status : statuses) {
                if (status.equalsIgnoreCase(task.getStatus())) {
                    list.add(task.toSimpleHashMap());
                    break;
                }
            }
        }
        return list;
    }
}
