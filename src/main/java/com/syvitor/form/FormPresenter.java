/*
 * Connects a Form.View to a Form.Model. The presenter passes itself as the listener, so model
 * results come back to it and are forwarded to the view only while a view is still attached.
 */
package com.syvitor.form;

import com.syvitor.base.ErrorResponse;
import com.syvitor.model.newform.FormResponse;

public class FormPresenter implements Form.Presenter, Form.Model.FormDataListener {
    private Form.Model mModel;
    private Form.View mView;

    /**
     * Lets a caller supply the model, for example a substitute in tests.
     */
    FormPresenter(Form.View view, Form.Model model){
        this.mView = view;
        this.mModel = model;
    }

    public FormPresenter(Form.View view){
        this.mView = view;
        mModel = new FormModel();
    }
    @Override
    public void onDestroy() {
        // Once the view is null, callbacks that arrive later are dropped. The get methods must not
        // be called after this, because mModel is null then.
        mModel = null;
        mView = null;
    }

    @Override
    public void onFormListReceived(FormResponse formResponse) {
        if (mView != null) {
            mView.setFormList(formResponse);
        }
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        if (mView != null) {
            // The error message is resolved into text using the view's context before it is passed
            // on.
            mView.onError(errorResponse.getMessage(mView.getContext()), errorResponse.getStatusCode());
        }
    }

    @Override
    public void getAdhocFormList(long id, int page, int pageSize, boolean onlyAdhoc) {
        mModel.getAdhocFormList(id, page, pageSize, onlyAdhoc, this);
    }

    @Override
    public void getStoreFormList(long id, int page, int pageSize, boolean onlyStore, long storeId) {
        mModel.getStoreFormList(id, page, pageSize, onlyStore, storeId, this);
    }
}
