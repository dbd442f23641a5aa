package com.syvitor.service.rest;

import com.syvitor.utils.NetworkUtils;

import retrofit2.Retrofit;

/**
 * Retrofit instance the rest services are created from: the app's shared one, taken from
 * NetworkUtils when this class is first used.
 */
public class ServiceGenerator {

    private ServiceGenerator() {
    }

    static final Retrofit retrofit = NetworkUtils.getRetrofitInstance();
}
