/*
 * Connects a group-list view to a Group.Model and acts as that model's listener itself. getGroups
 * checks connectivity and then delegates to the model. Callbacks are forwarded to the view, and
 * after onDestroy has cleared both references, late callbacks are ignored.
 */
package com.syvitor.group;

import com.syvitor.R;
import com.syvitor.base.ErrorResponse;
import com.syvitor.utils.Connectivity;

import java.util.List;

public class GroupPresenter implements Group.Presenter, Group.Model.GroupDataListener {
    private Group.View mView;
    private Group.Model mModel;

    public GroupPresenter(Group.View groupView) {
        mView = groupView;
        this.mModel = new GroupModel();
    }

    /**
     * Lets a different model be injected in place of the default GroupModel.
     */
    GroupPresenter(Group.View groupView, Group.Model groupModel) {
        mView = groupView;
        mModel = groupModel;
    }

    @Override
    public void onDestroy() {
        mModel = null;
        mView = null;
    }

    @Override
    public void onGroupResponseReceived(List<com.syvitor.model.group.Group> groups) {
        if (mView != null) {
            mView.setGroupList(groups);
        }
    }

    @Override
    public void onError(ErrorResponse response, int networkErrorCode) {
        if (mView != null) {
            // The ErrorResponse holds a string resource, which is turned into text with the view's
            // context before it is handed over.
            mView.onError(response.getMessage(mView.getContext()), networkErrorCode);
        }
    }

    @Override
    public void getGroups(String orgId) {
        // mView is used here before any null check, so getGroups must not be called after
        // onDestroy.
        if (!Connectivity.isConnected(mView.getContext())) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(R.string.error_network);
            // Being offline takes the same onError path with code -1. Transport failures use 0 and
            // HTTP errors use their real status.
            onError(errorResponse, -1);
            return;
        }
        mModel.getGroups(orgId, this);
    }
}
