package com.syvitor.datastore.dao;

import com.syvitor.datastore.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDao {

    private Map<Long, User> users = new HashMap<Long, User>();

    //keeping it synchronized to support concurrent access.
    public synchronized void create(User users) {
        // Keyed by user id; saving the same id again replaces the stored user.
        this.users.put(users.getUserId(), users);
    }

    //keeping it synchronized to support concurrent access.
    public synchronized void create(List<User> userList) {
        for(int i=0; i < userList.size(); i++) {
            users.put(userList.get(i).getUserId(), userList.get(i));
        }
    }

    /**
     * Method returns a user from the local datastore.
     *
     * @param id id of user.
     * @return User object if found else null
     */
    public synchronized User getUser(int id) {
        // The cast is required: an int argument would box to Integer, which never equals a Long
        // key, so the lookup would always miss.
        return users.get((long) id);
    }

    /**
     * Method returns all the users objects from the local datastore.
     *
     * @return list of users
     */
    public synchronized List<User> getUsers() {
        // New list on each call, with no defined order.
        return new ArrayList(users.values());
    }

    public synchronized void delete(final int id) {
        users.remove((long) id);
    }
}
