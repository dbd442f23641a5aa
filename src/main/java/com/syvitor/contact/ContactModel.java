/*
 * Implements the contacts model over Retrofit. Each operation enqueues one asynchronous call and
 * reports its outcome to the listener passed in. An HTTP success forwards the body, or a
 * "Success"/"Fail" string for create and update. An HTTP error sends a generic server-failure
 * message with the response's status code, and a transport failure is logged and reported with
 * code 0 through reportFailure.
 */
package com.syvitor.contact;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.model.contact.ContactResponse;
import com.syvitor.model.contact.Contacts;
import com.syvitor.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ContactModel implements Contact.Model {

    /**
     * Built once per model instance from the shared Retrofit instance that NetworkUtils provides.
     */
    private final Contact.Network mContactApi;
    private final String TAG = "CONTACT";
    /**
     * Package-private, so only code in this package, such as the presenter, constructs the real
     * model.
     */
    ContactModel() {
        mContactApi = NetworkUtils.getRetrofitInstance().create(Contact.Network.class);
    }

    @Override
    public void getContacts(String orgId, long startIndex, long pageSize, boolean currentUser, ContactDataListener contactDataListener) {
        // Without a storeId the request asks for contacts across the organization, paged by
        // startIndex and pageSize.
        Call<ContactResponse> call = mContactApi.getContacts(orgId, startIndex, pageSize, currentUser);
        call.enqueue(new Callback<ContactResponse>() {
            @Override
            public void onResponse(Call<ContactResponse> call, Response<ContactResponse> response) {
                // isSuccessful covers any 2xx code, and the body may still be null, for example on
                // a 204, which is passed on as is.
                if(response.isSuccessful()){
                    contactDataListener.onContactListReceived(response.body());
                }else{
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    // The HTTP status from the raw response lets the listener tell a 404 from a
                    // 500, while the message is always the same generic text.
                    contactDataListener.onError(errorResponse, response.raw().code());
                }
            }


            @Override
            public void onFailure(Call<ContactResponse> call, Throwable t) {
                // Transport failures are logged and reported to the listener as a generic failure.
                Timber.tag(TAG).e(t);
                reportFailure(contactDataListener);
            }
        });
    }

    @Override
    public void getContacts(String orgId, long storeId, long startIndex, long pageSize, boolean currentUser, ContactDataListener contactDataListener) {
        // Same flow as the overload above, but the query also limits results to one store.
        Call<ContactResponse> call = mContactApi.getContacts(orgId, storeId, startIndex, pageSize, currentUser);
        call.enqueue(new Callback<ContactResponse>() {
            @Override
            public void onResponse(Call<ContactResponse> call, Response<ContactResponse> response) {
                if(response.isSuccessful()){
                    contactDataListener.onContactListReceived(response.body());
                }else{
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    contactDataListener.onError(errorResponse, response.raw().code());
                }
            }


            @Override
            public void onFailure(Call<ContactResponse> call, Throwable t) {
                Timber.tag(TAG).e(t);
                // Uses code 0, which marks a network or conversion failure where no HTTP status
                // exists.
                reportFailure(contactDataListener);
            }
        });
    }

    @Override
    public void getContactDetails(String orgId, String contactId, ContactDataListener contactDataListener) {
        Call<Contacts> call = mContactApi.getContactById(orgId, contactId);
        call.enqueue(new Callback<Contacts>() {
            @Override
            public void onResponse(Call<Contacts> call, Response<Contacts> response) {
                if(response.isSuccessful()){
                    // A null body reaches the listener unchanged, so the receiver must handle a
                    // missing contact.
                    contactDataListener.onContactDetailsReceived(response.body());
                }else{
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    contactDataListener.onError(errorResponse, response.raw().code());
                }
            }


            @Override
            public void onFailure(Call<Contacts> call, Throwable t) {
                Timber.tag(TAG).e(t);
                reportFailure(contactDataListener);
            }
        });
    }

    @Override
    public void createContact(String orgId, com.syvitor.model.contact.Contact contact, ContactDataListener contactDataListener) {
        Call<Void> call = mContactApi.createContact(orgId, contact);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.isSuccessful()){
                    // A 2xx reply counts as created only for 200, 201 or the status message
                    // "Created"; a 202 or 204 therefore reports "Fail" even though the request
                    // succeeded at the HTTP level.
                    if (response.code() == 200 || response.code() == 201 || response.message().equalsIgnoreCase("Created")){
                        contactDataListener.onContactCreatedReceived("Success");
                    }else {
                        contactDataListener.onContactCreatedReceived("Fail");
                    }
                }else{
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    contactDataListener.onError(errorResponse, response.raw().code());
                }
            }


            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.tag(TAG).e(t);
                reportFailure(contactDataListener);
            }
        });
    }

    @Override
    public void updateContact(String orgId, String contactId, com.syvitor.model.contact.Contact contact, ContactDataListener contactDataListener) {
        Call<Void> call = mContactApi.updateContact(orgId, contactId, contact);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.isSuccessful()){
                    // Only exactly 200 reports "Success", so a 204 No Content reply is reported as
                    // "Fail".
                    if (response.code() == 200){
                        contactDataListener.onContactUpdateReceived("Success");
                    }else {
                        contactDataListener.onContactUpdateReceived("Fail");
                    }
                }else{
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(R.string.server_fail_response);
                    // Same error path as the other operations: a generic message plus the HTTP
                    // status code.
                    contactDataListener.onError(errorResponse, response.raw().code());
                }
            }


            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.tag(TAG).e(t);
                reportFailure(contactDataListener);
            }
        });
    }

    /**
     * Code 0 here is distinct from every HTTP status and from the -1 that the presenter uses when
     * the device is offline.
     */
    private void reportFailure(ContactDataListener contactDataListener) {
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setErrorMessage(R.string.server_fail_response);
        contactDataListener.onError(errorResponse, 0);
    }
}
