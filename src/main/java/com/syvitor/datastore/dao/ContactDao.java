package com.syvitor.datastore.dao;

import com.syvitor.datastore.model.Contact;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches contacts in memory by id.
 */
public class ContactDao {

    private Map<Long, Contact> contacts = new HashMap<>();

    public synchronized void create(Contact contact) {
        contacts.put(contact.getId(), contact);
    }

    public synchronized void delete(int id) {
        // The cast makes the boxed key a Long so it matches the map's keys.
        contacts.remove((long) id);
    }
}
