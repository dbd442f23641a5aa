/*
 * Checked exception with a message and two optional fields. title is set by the constructors that
 * take one, and statusCode only by the (message, status) constructor; otherwise they stay null and
 * 0. The Context constructors read the message from a string resource.
 */
package com.syvitor.service;

import android.content.Context;

public class ServiceException extends Exception {
    public String title;
    public int statusCode;

    public ServiceException(String detailMessage) {
        super(detailMessage);
    }

    public ServiceException(String detailMessage, String title) {
        super(detailMessage);
        this.title = title;
    }

    public ServiceException(Context context, int resId) {
        super(context.getString(resId));
    }

    public ServiceException(Context context, int resId, String title) {
        super(context.getString(resId));
        this.title = title;
    }

    public ServiceException(String detailMessage, int status) {
        super(detailMessage);
        this.statusCode = status;
    }
}
