/*
 * Names an account for repository listing, parsed from a SOAP result. Identity, ordering, display
 * and matching all derive from the name. The exception is matchesQuery with an Integer, which
 * compares the separate id field.
 */
package com.syvitor.model;

import android.content.Context;

import com.syvitor.common.SimpleMap;
import com.syvitor.repository.RepositoryItem;
import com.syvitor.service.ServiceValueParser;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Account extends RepositoryItem<Account> {
    public String name;
    /**
     * parseList does not set this field, so accounts built there keep 0.
     */
    public int id;

    public Account() {
    }

    public Account(String name) {
        this.name = name;
    }


    @Override
    public int getId() {
        // Derived from the name, so two accounts with the same name share an id; a null name
        // throws.
        return name.hashCode();
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int compareTo(Account other) {
        return this.toString().compareToIgnoreCase(other.toString());
    }

    /**
     * A String matches the name case-insensitively, and an Integer compares against the id field.
     * Any other query type never matches.
     */
    @Override
    public boolean matchesQuery(Object query) {
        if (query instanceof String) {
            String str = query.toString();
            return this.name.equalsIgnoreCase(str);
        } else if (query instanceof Integer) {
            Integer test = (Integer) query;
            return this.id == test.intValue();
        }
        return false;
    }

    @Override
    public SimpleMap toSimpleHashMap(Context context) {
        SimpleMap map = new SimpleMap();
        map.put("title", this.name);
        map.put("details", "");
        return map;
    }

    /**
     * Builds one Account per entry of the "accountNames" list, in the order given.
     */
    public static List<Account> parseList(SoapObject soapResult) {
        String[] accountNames = ServiceValueParser.readStringList(soapResult, "accountNames");

        List<Account> retVal = new ArrayList<Account>();
        for (int i = 0; i < accountNames.length; i++) {
            retVal.add(new Account(accountNames[i]));
        }

        return retVal;
    }
}
