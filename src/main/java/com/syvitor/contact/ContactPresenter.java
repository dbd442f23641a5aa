/*
 * Connects the contacts view to the model. Each request first checks connectivity and either
 * reports a network error at once with code -1 or forwards the request to the model with itself as
 * the listener. Model callbacks are passed to the view only while it is attached, and onDestroy
 * detaches the view and the model.
 */
package com.syvitor.contact;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.model.contact.ContactResponse;
import com.syvitor.model.contact.Contacts;
import com.syvitor.utils.Connectivity;

/**
 * Acts both as the view's presenter and as the model's listener, so the results of every request
 * flow back through this object.
 */
public class ContactPresenter implements Contact.Presenter, Contact.Model.ContactDataListener {
    private Contact.View mView;
    private Contact.Model mModel;

    /**
     * Builds the real network-backed model.
     */
    public ContactPresenter(Contact.View view) {
        mView = view;
        mModel = new ContactModel();
    }

    /**
     * Package-private constructor that accepts any model, so another Contact.Model can be supplied
     * in its place.
     */
    ContactPresenter(Contact.View view, Contact.Model model) {
        mView = view;
        mModel = model;
    }

    /**
     * Responses that arrive after this are dropped by the null checks below. The request methods
     * read mView without a check, so they must not be called after onDestroy.
     */
    @Override
    public void onDestroy() {
        mModel = null;
        mView = null;
    }

    @Override
    public void onContactListReceived(ContactResponse contactData) {
        if(mView!= null) {
            mView.setContactList(contactData);
        }
    }

    @Override
    public void onContactDetailsReceived(Contacts contact) {
        if(mView!= null) {
            mView.setContactDetail(contact);
        }
    }

    @Override
    public void onError(ErrorResponse errorResponse, int errorCode){
        if(mView!= null) {
            // Resolves the message with the view's context, so an ErrorResponse holding a string
            // resource id becomes text before it reaches the view.
            mView.onError(errorResponse.getMessage(mView.getContext()), errorCode);
        }
    }

    @Override
    public void onContactCreatedReceived(String response) {
        if(mView!= null) {
            mView.onContactCreated(response);
        }
    }

    @Override
    public void onContactUpdateReceived(String response) {
        if(mView!= null) {
            mView.onContactUpdate(response);
        }
    }


    @Override
    public void getContacts(String orgId, long storeId, long startIndex, long pageSize, boolean currentUser) {
        // When the device is offline the model is never called and the view receives the network
        // error synchronously, with code -1.
        if(!Connectivity.isConnected(mView.getContext())){
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(R.string.error_network);
            onError(errorResponse, -1);
        }else{
            // Passes this presenter as the listener, so the result returns through
            // onContactListReceived or onError.
            mModel.getContacts(orgId, storeId, startIndex, pageSize, currentUser, this);
        }
    }

    @Override
    public void getContacts(String orgId, long startIndex, long pageSize, boolean currentUser) {
        if(!Connectivity.isConnected(mView.getContext())){
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(R.string.error_network);
            onError(errorResponse, -1);
        }else{
            // The same as the store overload, but without a store filter.
            mModel.getContacts(orgId, startIndex, pageSize, currentUser, this);
        }
    }

    @Override
    public void getContactDetails(String orgId, String contactId) {
        if(!Connectivity.isConnected(mView.getContext())){
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(R.string.error_network);
            onError(errorResponse, -1);
        }else{
            // The result arrives through onContactDetailsReceived, or through onError.
            mModel.getContactDetails(orgId, contactId, this);
        }
    }

    @Override
    public void createContact(String orgId, com.syvitor.model.contact.Contact contact) {
        if(!Connectivity.isConnected(mView.getContext())){
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(R.string.error_network);
            onError(errorResponse, -1);
        }else{
            // The outcome arrives as "Success" or "Fail" in onContactCreatedReceived, or as an
            // error through onError.
            mModel.createContact(orgId, contact, this);
        }
    }

    @Override
    public void updateContact(String orgId, String contactId, com.syvitor.model.contact.Contact contact) {
        if(!Connectivity.isConnected(mView.getContext())){
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(R.string.error_network);
            onError(errorResponse, -1);
        }else{
            // The outcome arrives through onContactUpdateReceived as "Success" or "Fail", or
            // through onError.
            mModel.updateContact(orgId, contactId, contact, this);
        }
    }
}
