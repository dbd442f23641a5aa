/*
 * Asynchronous geography lookup that reports an ApiResult through DivisionRegionApiResponse.
 */
package com.syvitor.service.rest;

public interface DivisionRegionService {
    void getGeographies(DivisionRegionApiResponse callBack);

    interface DivisionRegionApiResponse {
        void onResult(ApiResult result);
    }

}
