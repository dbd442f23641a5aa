package com.syvitor.eventbus;

import com.syvitor.datastore.manager.ActivityManager;

import java.util.ArrayList;

/**
 * Result of loading the clients: state 2 failed (optional message and error code,
 * e.g. 500), 3 done with the list.
 */
public class ClientEvent {

    private int state;

    private String message;

    private int errorCode;

    private ArrayList<ActivityManager.ClientResponse> clients;

    public ClientEvent(int state) {
        this.state = state;
    }

    public ClientEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public ClientEvent(int state, String message, int errorCode) {
        this.state = state;
        this.message = message;
        this.errorCode = errorCode;
    }

    public ClientEvent(int state, ArrayList<ActivityManager.ClientResponse> clients) {
        this.state = state;
        this.clients = clients;
    }

    public int getState() {
        return state;
    }

    public ArrayList<ActivityManager.ClientResponse> getClients() {
        return clients;
    }
}
