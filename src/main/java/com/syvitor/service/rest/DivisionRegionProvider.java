/*
 * Retrofit declaration of the one endpoint that lists an organization's geographies, keyed by
 * organization id.
 */
package com.syvitor.service.rest;

import com.syvitor.service.rest.model.Geography;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface DivisionRegionProvider {


    @GET("api/organizations/{orgId}/geographies")
    Call<List<Geography>> getGeographies(@Path("orgId") int orgId);
}
