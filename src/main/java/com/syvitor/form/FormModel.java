/*
 * Runs the form list requests asynchronously through a Retrofit client and turns every outcome
 * into a single callback on the given FormDataListener. An HTTP success passes the parsed body on.
 * A non-success response or a transport failure becomes an ErrorResponse that carries the generic
 * server failure message.
 */
package com.syvitor.form;

import androidx.annotation.NonNull;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.model.newform.FormResponse;
import com.syvitor.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FormModel implements Form.Model {
    /**
     * Retrofit proxy for Form.Network, built once per model from the shared Retrofit instance.
     */
    private final Form.Network mFormApi;

    private final String TAG = "Form";
    FormModel(){
            mFormApi = NetworkUtils.getRetrofitInstance().create(Form.Network.class);
    }
    @Override
    public void getAdhocFormList(long id, int startIndex, int pageSize, boolean onlyAdhoc, FormDataListener formDataListener) {
        mFormApi.getAdhocFormList(id, startIndex, pageSize, onlyAdhoc).enqueue(new Callback<FormResponse>() {
            @Override
            public void onResponse(@NonNull Call<FormResponse> call, @NonNull Response<FormResponse> response) {
                // isSuccessful is true only for 2xx codes, so a 404 takes the else branch and
                // yields an ErrorResponse with the server failure message and status 404.
                if(response.isSuccessful()){
                    formDataListener.onFormListReceived(response.body());
                }
                else{
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    // The status code comes from the raw HTTP response, so the view can react to
                    // specific codes.
                    errorResponse.setStatusCode(response.raw().code());
                    formDataListener.onError(errorResponse);
                }
            }

            @Override
            public void onFailure(@NonNull Call<FormResponse> call, @NonNull Throwable t) {
                // Transport failures are logged and reported to the listener with the generic
                // server failure message.
                Timber.tag(TAG).e(t);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(R.string.server_fail_response);
                formDataListener.onError(errorResponse);
            }
        });
    }

    @Override
    public void getStoreFormList(long id, int startIndex, int pageSize, boolean onlyStore, long storeId, FormDataListener formDataListener) {
        // Mirrors getAdhocFormList, including the error mapping, but sends the store filter
        // parameters.
        mFormApi.getStoreFormList(id, startIndex, pageSize, onlyStore, storeId).enqueue(new Callback<FormResponse>() {
            @Override
            public void onResponse(@NonNull Call<FormResponse> call, @NonNull Response<FormResponse> response) {
                if(response.isSuccessful()){
                    formDataListener.onFormListReceived(response.body());
                }
                else{
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    errorResponse.setStatusCode(response.raw().code());
                    formDataListener.onError(errorResponse);
                }
            }

            @Override
            public void onFailure(@NonNull Call<FormResponse> call, @NonNull Throwable t) {
                // Failures that never reached the server carry no status code, only the logged
                // throwable and the generic message.
                Timber.tag(TAG).e(t);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(R.string.server_fail_response);
                formDataListener.onError(errorResponse);
            }
        });
    }
}
