/*
 * Groups the contacts feature's MVP contracts with its Retrofit endpoint definitions. A View asks
 * its Presenter for contact data. The Presenter forwards the request to the Model with a
 * ContactDataListener, the Model calls the Network endpoints, and results come back through the
 * listener to the Presenter and then to the View. Every operation exists as a matching method in
 * each layer: list by store, list for the whole organization, detail, create and update.
 */
package com.syvitor.contact;

import com.syvitor.base.ErrorResponse;
import com.syvitor.base.Mvp;
import com.syvitor.model.contact.ContactResponse;
import com.syvitor.model.contact.Contacts;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Contact {

    /**
     * Calls originate from the view layer; none of these methods return data, since results arrive
     * later through View callbacks.
     */
    interface Presenter extends Mvp.BasePresenter {
        void getContacts(String orgId, long storeId, long startIndex, long pageSize, boolean currentUser);
        void getContacts(String orgId, long startIndex, long pageSize, boolean currentUser);
        void getContactDetails(String orgId, String contactId);
        void createContact(String orgId, com.syvitor.model.contact.Contact contact);
        void updateContact(String orgId, String contactId, com.syvitor.model.contact.Contact contact);
    }

    /**
     * Each method takes the listener that receives its asynchronous outcome, because the model
     * holds no reference to the presenter.
     */
    interface Model extends Mvp.BaseModel {
        void getContacts(String orgId, long storeId, long startIndex, long pageSize, boolean currentUser, ContactDataListener contactDataListener);
        void getContacts(String orgId, long startIndex, long pageSize, boolean currentUser, ContactDataListener contactDataListener);
        void createContact(String orgId, com.syvitor.model.contact.Contact contact, ContactDataListener contactDataListener);
        void updateContact(String orgId, String contactId, com.syvitor.model.contact.Contact contact, ContactDataListener contactDataListener);
        void getContactDetails(String orgId, String contactId, ContactDataListener contactDataListener);

        /**
         * A failure goes to onError with an ErrorResponse and a numeric code, not to the success
         * callback of the operation.
         */
        interface ContactDataListener {
            void onContactListReceived(ContactResponse contactData);
            void onContactDetailsReceived(Contacts contact);
            void onError(ErrorResponse responseBody, int errorCode);
            void onContactCreatedReceived(String response);
            void onContactUpdateReceived(String response);
        }
    }

    /**
     * Unlike the model listener, onError here receives a message that has already been resolved to
     * text.
     */
    interface View extends Mvp.BaseView {
        void setContactList(ContactResponse contactData);
        void setContactDetail(Contacts contact);
        void onError(String responseBody, int errorCode);
        void onContactCreated(String response);
        void onContactUpdate(String response);
    }

    /**
     * Retrofit builds an implementation of this interface; each method returns a Call that the
     * caller must execute or enqueue.
     */
    interface Network {
        @GET("api/organizations/{orgId}/contacts/{contactId}")
        Call<Contacts> getContactById(
                @Path("orgId") String orgId,
                @Path("contactId") String contactId
        );

        /**
         * Both list endpoints share a path and differ only in whether the storeId query parameter
         * is sent, which limits the list to one store.
         */
        @GET("api/organizations/{orgId}/contacts")
        Call<ContactResponse> getContacts(
                @Path("orgId") String orgId,
                @Query("storeId") long storeId,
                @Query("startIndex") long startIndex,
                @Query("pageSize") long pageSize,
                @Query("currentUserOnly") boolean currentUser
                );

        /**
         * Omits storeId, so the list is not filtered by store.
         */
        @GET("api/organizations/{orgId}/contacts")
        Call<ContactResponse> getContacts(
                @Path("orgId") String orgId,
                @Query("startIndex") long startIndex,
                @Query("pageSize") long pageSize,
                @Query("currentUserOnly") boolean currentUser
        );

        /**
         * The body is serialized as the request payload, and the Void response type discards any
         * response body.
         */
        @POST("api/organizations/{orgId}/contacts/")
        Call<Void> createContact(
                @Path("orgId") String orgId,
                @Body com.syvitor.model.contact.Contact contact
        );

        /**
         * An update is sent as a POST to the contact's own path, not as a PUT.
         */
        @POST("api/organizations/{orgId}/contacts/{contactId}")
        Call<Void> updateContact(
                @Path("orgId") String orgId,
                @Path("contactId") String contactId,
                @Body com.syvitor.model.contact.Contact contact
        );

    }
}
