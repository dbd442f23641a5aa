/*
 * Sends contact requests to the server: a list by store, a single fetch, delete, create and
 * update. Every method brackets its request with ContactEvent(0) and then ContactEvent(1) or
 * ContactEvent(2), except on a 401 reply to the two loaders, which posts only AuthorizationError.
 * The list load also posts an MIEvent keyed LOAD_CONTACTS. The single fetch and the delete mirror
 * their result into the session user's DataStore. Create and update only send a hand-built JSON
 * body and report the status. The load and delete methods accept only 200, while create and update
 * accept any 2xx code.
 */
package com.syvitor.datastore.manager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Contact;
import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.eventbus.ContactEvent;
import com.syvitor.eventbus.MIEvent;
import com.syvitor.model.contact.ContactResponse;
import com.syvitor.utils.NetworkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class ContactManager {

    /**
     * Static synchronized on the class. A null storeId makes Retrofit leave the query parameter
     * out, so the list is unfiltered; 7 sends ?storeId=7.
     */
    public static synchronized void loadContacts(Long storeId) {
        // Post loading
        EventBus.getDefault().post(new ContactEvent(0));

        ContactController contactController = NetworkUtils.getRetrofitInstance().create(ContactController.class);
        Call<ContactResponse> accountsCall = contactController.getContacts(SyviTorApplication.getInstance().getSession().orgId, storeId);

        Response<ContactResponse> contactsResponse;
        // The message is resolved before the request so both failure branches can reuse it. The
        // exception branch sends it only in the MIEvent, and its ContactEvent(2) carries no text.
        String errorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
        try {
            contactsResponse = accountsCall.execute();
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ContactEvent(2));
            // The third argument marks this MIEvent as a failure; the success case below posts the
            // same key with no message.
            EventBus.getDefault().post(new MIEvent("LOAD_CONTACTS", errorMessage, true));
            return;
        }

        // 401 is tested before the general status check, so only AuthorizationError is posted
        // here. Listeners that saw ContactEvent(0) get no closing ContactEvent and no MIEvent.
        if (contactsResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            EventBus.getDefault().post(new AuthorizationError());
            return;
        }

        // Every other non-200 code lands here, including 403, which this method does not treat as
        // an authorization error.
        if (contactsResponse.code() != HttpURLConnection.HTTP_OK) {
            EventBus.getDefault().post(new ContactEvent(2, errorMessage));
            EventBus.getDefault().post(new MIEvent("LOAD_CONTACTS", errorMessage, true));
            return;
        }

        contactsResponse.body().getList();
        // On success the ContactEvent(1) is posted before the MIEvent.
        EventBus.getDefault().post(new ContactEvent(1));
        EventBus.getDefault().post(new MIEvent("LOAD_CONTACTS"));
    }

    /**
     * Single-contact fetch. A 401 posts only AuthorizationError; an exception posts
     * ContactEvent(2) without a message.
     */
    public static void loadContact(long contactId) {
        EventBus.getDefault().post(new ContactEvent(0));
        ContactController contactController = NetworkUtils.getRetrofitInstance().create(ContactController.class);
        Call<Contact> contactCall = contactController.getContactById(SyviTorApplication.getInstance().getSession().orgId, contactId);
        Response<Contact> contactResponse;
        try {
            contactResponse = contactCall.execute();
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ContactEvent(2));
            return;
        }

        if (contactResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            EventBus.getDefault().post(new AuthorizationError());
            return;
        } else if (contactResponse.code() != HttpURLConnection.HTTP_OK) {
            String errorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new ContactEvent(2, errorMessage));
            return;
        }

        Contact contact = contactResponse.body();
        // The fetched contact is written to the contact DAO of the session user's store before
        // success is announced.
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getContactDao().create(contact);
        EventBus.getDefault().post(new ContactEvent(1));
    }

    /**
     * No 401 branch here, so an unauthorized reply becomes an ordinary ContactEvent(2) with the
     * default message.
     */
    public static void deleteContact(int contactId) {
        EventBus.getDefault().post(new ContactEvent(0));
        ContactController contactController = NetworkUtils.getRetrofitInstance().create(ContactController.class);
        Call<Void> contactCall = contactController.deleteContactById(SyviTorApplication.getInstance().getSession().orgId, contactId);
        Response<Void> contactResponse;
        try {
            contactResponse = contactCall.execute();
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ContactEvent(2));
            return;
        }

        // Only 200 passes, so a 204 reply from the server is reported as a failure and the local
        // row is kept.
        if (contactResponse.code() != HttpURLConnection.HTTP_OK) {
            String errorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new ContactEvent(2, errorMessage));
            return;
        }

        // The local delete runs only after the server confirms, so a failed request leaves the
        // stored contact in place.
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getContactDao().delete(contactId);
        EventBus.getDefault().post(new ContactEvent(1));
    }

    /**
     * Instance method synchronized on this object, so it does not wait for the static synchronized
     * loads, and two instances do not block each other. The result is not stored locally.
     */
    public synchronized void createContact(final Contact contact) {
        EventBus.getDefault().post(new ContactEvent(0));
        final ContactController contactController = NetworkUtils.getRetrofitInstance().create(ContactController.class);

        long orgId = SyviTorApplication.getInstance().getSession().orgId;
        // These keys are the exact JSON names the server receives. A new Contact field has to be
        // put here and again in updateContact.
        Map<String, Object> params = new HashMap<>();
        params.put("address", contact.getAddress());
        params.put("city", contact.getCity());
        params.put("countryId", contact.getCountryId());
        params.put("email", contact.getEmail());
        params.put("firstName", contact.getFirstName());
        params.put("id", contact.getId());
        params.put("jobTitle", contact.getJobTitle());
        params.put("lastName", contact.getLastName());
        params.put("notes", contact.getNotes());
        params.put("phone", contact.getPhone());
        params.put("stateId", contact.getStateId());
        params.put("storeId", contact.getStoreId());
        params.put("zipCode", contact.getZipCode());

        // JSONObject turns the map into JSON text, and the media type sets the request's
        // Content-Type to UTF-8 JSON.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());

        Call<Void> call = contactController.createContact(orgId, requestBody);
        Response<Void> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ContactEvent(2));
            return;
        }

        // Any 2xx code counts as success, so 201 and 204 pass while 199 and 300 fail. The failure
        // event carries no message.
        if (response.code() < 200 || response.code() > 299) {
            EventBus.getDefault().post(new ContactEvent(2));
            return;
        }

        EventBus.getDefault().post(new ContactEvent(1));
    }

    /**
     * Builds the same body as createContact; the contact id travels both in the path and in the
     * JSON.
     */
    public synchronized void updateContact(final Contact contact) {
        EventBus.getDefault().post(new ContactEvent(0));
        final ContactController contactController = NetworkUtils.getRetrofitInstance().create(ContactController.class);

        long orgId = SyviTorApplication.getInstance().getSession().orgId;
        Map<String, Object> params = new HashMap<>();
        params.put("address", contact.getAddress());
        params.put("city", contact.getCity());
        params.put("countryId", contact.getCountryId());
        params.put("email", contact.getEmail());
        params.put("firstName", contact.getFirstName());
        params.put("id", contact.getId());
        params.put("jobTitle", contact.getJobTitle());
        params.put("lastName", contact.getLastName());
        params.put("notes", contact.getNotes());
        params.put("phone", contact.getPhone());
        params.put("stateId", contact.getStateId());
        params.put("storeId", contact.getStoreId());
        params.put("zipCode", contact.getZipCode());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());

        // With id 12 this POSTs to api/organizations/{orgId}/contacts/12.
        Call<Void> call = contactController.updateContact(orgId, contact.getId(), requestBody);
        Response<Void> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ContactEvent(2));
            return;
        }

        if (response.code() < 200 || response.code() > 299) {
            EventBus.getDefault().post(new ContactEvent(2));
            return;
        }

        EventBus.getDefault().post(new ContactEvent(1));
    }

    /**
     * getContacts returns the ContactResponse wrapper, while getContactById returns a bare
     * Contact.
     */
    interface ContactController {

        @GET("api/organizations/{orgId}/contacts")
        Call<ContactResponse> getContacts(@Path("orgId") long orgId, @Query("storeId") Long storeId);

        @GET("api/organizations/{orgId}/contacts/{contactId}")
        Call<Contact> getContactById(@Path("orgId") long orgId, @Path("contactId") long contactId);

        /**
         * Updates use POST on the item path; creates POST to the collection path.
         */
        @POST("api/organizations/{orgId}/contacts/{contactId}")
        Call<Void> updateContact(@Path("orgId") long orgId, @Path("contactId") long contactId, @Body RequestBody contact);

        @POST("api/organizations/{orgId}/contacts")
        Call<Void> createContact(@Path("orgId") long orgId, @Body RequestBody contact);

        @DELETE("api/organizations/{orgId}/contacts/{contactId}")
        Call<Void> deleteContactById(@Path("orgId") long orgId, @Path("contactId") long contactId);


    }

    /**
     * Gson model of a paged contact list. TotalRowCount is capitalized while the other keys are
     * camelCase, and each must match the server's key exactly to be filled.
     */
    public class ContactsResponse {

        @SerializedName("TotalRowCount")
        @Expose
        private int totalRowCount;

        @SerializedName("list")
        @Expose
        private List<Contact> list = null;

        @SerializedName("pageNumber")
        @Expose
        private int pageNumber;

        @SerializedName("pageSize")
        @Expose
        private int pageSize;

        @SerializedName("startIndex")
        @Expose
        private int startIndex;

        public List<Contact> getList() {
            return list;
        }

        public void setList(List<Contact> list) {
            this.list = list;
        }

        public int getTotalRowCount() {
            return totalRowCount;
        }

        public void setTotalRowCount(int totalRowCount) {
            this.totalRowCount = totalRowCount;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNumber() {
            return this.pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }
    }

}
