/*
 * Runs visit requests asynchronously through a Retrofit client and turns every outcome into
 * exactly one listener call. A successful HTTP response hands its body to onVisitDataReceived, an
 * unsuccessful one reports the HTTP status with a generic server-failure message, and a transport
 * failure is logged and reported with code 0. Both request methods follow the same pattern and
 * differ only in the endpoint and the store id.
 */
package com.syvitor.visit;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.model.visit.VisitResponse;
import com.syvitor.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class VisitModel implements Visit.Model {

    /**
     * Created once per model and shared by both request methods.
     */
    private final Visit.Network mVisitApi;

    private final String TAG = "VISIT";


    /**
     * Package-private, so only code in this package can create a model directly.
     */
    VisitModel() {
        mVisitApi = NetworkUtils.getRetrofitInstance().create(Visit.Network.class);
    }

    @Override
    public void getStoreVisits(int organizationId, int startIndex, int pageSize, String startDate, String endDate, long storeId, final VisitDataListener visitDataListener) {
        // enqueue returns at once; the listener is called later from the Retrofit callback, not
        // from within this method.
        mVisitApi.getStoreVisits(organizationId, startIndex, pageSize, startDate, endDate, storeId).enqueue(new Callback<VisitResponse>() {
            @Override
            public void onResponse(Call<VisitResponse> call, Response<VisitResponse> response) {
                // isSuccessful is true for 2xx codes; the body is passed on as is and may be null,
                // for example on an empty 204 reply.
                if (response.isSuccessful()) {
                    visitDataListener.onVisitDataReceived(response.body());
                } else {
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    // The HTTP status, e.g. 500, is passed on as the error code, and the message
                    // is always the same server-failure string whatever the server returned.
                    visitDataListener.onError(errorResponse, response.raw().code());
                }
            }

            @Override
            public void onFailure(Call<VisitResponse> call, Throwable t) {
                // Transport failures are logged and reported to the listener as an error with no
                // HTTP status (code 0).
                Timber.tag(TAG).e(t);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(R.string.server_fail_response);
                visitDataListener.onError(errorResponse, 0);
            }
        });
    }

    @Override
    public void getAdHocVisits(int organizationId, int startIndex, int pageSize, String startDate, String endDate, final VisitDataListener visitDataListener) {
        mVisitApi.getAdHocVisits(organizationId, startIndex, pageSize, startDate, endDate).enqueue(new Callback<VisitResponse>() {
            @Override
            public void onResponse(Call<VisitResponse> call, Response<VisitResponse> response) {
                if (response.isSuccessful()) {
                    // Same as the store-visit path: a 2xx body is passed on unchanged, possibly
                    // null.
                    visitDataListener.onVisitDataReceived(response.body());
                } else {
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    // Non-2xx replies report their HTTP status with the generic server-failure
                    // message.
                    visitDataListener.onError(errorResponse, response.raw().code());
                }
            }

            @Override
            public void onFailure(Call<VisitResponse> call, Throwable t) {
                // Transport failures are logged and reported to the listener as an error.
                Timber.tag(TAG).e(t);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(R.string.server_fail_response);
                // Code 0 marks a failure with no HTTP status, matching the store-visit path.
                visitDataListener.onError(errorResponse, 0);
            }
        });
    }
}
