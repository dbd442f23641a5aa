package com.syvitor.datastore.dao;

import com.syvitor.datastore.model.GpsPing;
import com.syvitor.datastore.model.GpsPingConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the organization's GPS ping configuration and the pings read back from the server.
 */
public class GpsPingDao {

    private GpsPingConfig config;
    private List<GpsPing> gpsPings = new ArrayList<>();

    public synchronized void setConfig(GpsPingConfig config) {
        this.config = config;
    }

    /**
     * Replaces the stored pings with the list read from the server.
     */
    public synchronized void create(List<GpsPing> gpsPings) {
        this.gpsPings = new ArrayList<>(gpsPings);
    }
}
