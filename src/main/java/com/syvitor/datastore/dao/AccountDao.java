package com.syvitor.datastore.dao;

import com.syvitor.datastore.model.Account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches the organization's accounts in memory by id.
 */
public class AccountDao {

    private Map<Long, Account> accounts = new HashMap<>();

    public synchronized void create(Account account) {
        accounts.put(account.getId(), account);
    }

    public synchronized void create(List<Account> accountList) {
        for (int i = 0; i < accountList.size(); i++) {
            accounts.put(accountList.get(i).getId(), accountList.get(i));
        }
    }
}
