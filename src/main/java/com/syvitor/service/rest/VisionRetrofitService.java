/*
 * Retrofit interface for out-of-office entries, their types and time zones, turned into an
 * implementation with retrofit.create, as TimeZoneService does. The paths have no leading slash,
 * so Retrofit resolves them against the base URL of the instance used. {orgId} and {oooId} are
 * filled from the @Path arguments, and @Query values become query parameters.
 */
package com.syvitor.service.rest;

import com.google.gson.JsonObject;
import com.syvitor.service.rest.model.OutOfOffice;
import com.syvitor.service.rest.model.OutOfOfficeListResponse;
import com.syvitor.service.rest.model.OutOfOfficeModel;
import com.syvitor.service.rest.model.OutOfOfficeType;
import com.syvitor.service.rest.model.TimeZoneData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls typed Call<Void> discard the response body. In getOutOfOfficeList, Retrofit drops a String
 * query that is null from the URL, while the int queries are always sent.
 */
public interface VisionRetrofitService {

    // Out of Office
    @GET("api/organizations/{orgId}/outOfOffice/{oooId}")
    Call<OutOfOffice> getOutOfOfficeById(@Path("orgId") long orgId,
                                         @Path("oooId") int oooId);

    // Out of Office Item
    @POST("api/organizations/{orgId}/outOfOffice/{oooId}")
    Call<Void> updateOutOfOfficeItem(@Path("orgId") long orgId, @Path("oooId") int oooId,
                                     @Body OutOfOfficeModel oooModel);

    // Out of Office List
    @GET("api/organizations/{orgId}/outOfOffice")
    Call<OutOfOfficeListResponse> getOutOfOfficeList(@Path("orgId") long orgId,
                                                     @Query("startIndex") int startIndex,
                                                     @Query("oooUserId") int oooUserId,
                                                     @Query("startDate") String startDate,
                                                     @Query("endDate") String endDate,
                                                     @Query("orderBy") String orderBy,
                                                     @Query("pageSize") int pageSize);

    // Out of Office Create Item
    @POST("api/organizations/{orgId}/outOfOffice")
    Call<JsonObject> createOutOfOfficeItem(@Path("orgId") long orgId, @Body OutOfOfficeModel oooModel);

    // Out of Office Delete Item
    @DELETE("api/organizations/{orgId}/outOfOffice/{oooId}")
    Call<Void> deleteOutOfOfficeItem(@Path("orgId") long orgId, @Path("oooId") int oooId);

    // Out of Office Get Type
    @GET("api/organizations/{orgId}/outOfOfficeTypes/{oooId}")
    Call<OutOfOfficeType> getOutOfOfficeType(@Path("orgId") long orgId, @Path("oooId") int oooId);

    /**
     * Returns every type for the organisation, whereas getOutOfOfficeType fetches one by id.
     */
    @GET("api/organizations/{orgId}/outOfOfficeTypes")
    Call<List<OutOfOfficeType>> getOutOfOfficeTypeList(@Path("orgId") long orgId);

    /**
     * Takes no organisation id. TimeZoneService.loadTimezones is the caller in this code.
     */
    @GET("api/timezones")
    Call<List<TimeZoneData>> getTimeZones();
}
