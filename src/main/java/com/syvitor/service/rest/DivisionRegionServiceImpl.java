/*
 * Fetches the organization's geographies through the Retrofit provider and passes the outcome to
 * the caller's callback as an ApiResult. The organization id is read from the current session at
 * call time. A 2xx response with a body yields a Success holding the geography list; anything else
 * yields an Error.
 */
package com.syvitor.service.rest;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.service.rest.model.Geography;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DivisionRegionServiceImpl implements DivisionRegionService {

    SyviTorApplication app = SyviTorApplication.getInstance();

    private final DivisionRegionProvider provider;

    public DivisionRegionServiceImpl(DivisionRegionProvider provider) {
        this.provider = provider;
    }

    @Override
    public void getGeographies(DivisionRegionApiResponse callBack) {

        Call<List<Geography>> call = provider.getGeographies(app.getSession().orgId);
        call.enqueue(new Callback<List<Geography>>() {
            @Override
            public void onResponse(Call<List<Geography>> call, Response<List<Geography>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callBack.onResult(new ApiResult.Success(response.body()));
                } else {
                    // Non-2xx statuses and null bodies share one message and the status code is
                    // dropped; only onFailure keeps the Throwable as the cause.
                    callBack.onResult(new ApiResult.Error( new IOException("Error fetching data")));
                }
            }

            @Override
            public void onFailure(Call<List<Geography>> call, Throwable t) {
                callBack.onResult(new ApiResult.Error( new IOException("Error fetching data", t)));
            }
        });
    }

}
