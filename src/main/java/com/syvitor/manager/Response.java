/*
 * Carries the result of a manager task: either a Throwable or a payload object. It turns failures
 * into user-facing text or a numeric code. The two constructors are chosen by static argument
 * type. A Throwable argument makes an error, and anything else, including autoboxed primitives, is
 * stored as the payload.
 */
package com.syvitor.manager;

import android.content.Context;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.service.ServiceBroker;
import com.syvitor.service.ServiceException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import timber.log.Timber;

public class Response {
    protected SyviTorApplication appContext;
    protected Throwable throwable;
    private Object response;

    public Response(Throwable throwable) {
        this.throwable = throwable;
    }

    public Response(Object object) {
        this.response = object;
    }

    public boolean hasError() {
        return throwable != null;
    }

    /**
     * Chooses text by exception type. A ServiceException without data connectivity, or an
     * UnknownHostException, gives the "get connected" title and message joined by '|'. A
     * ServiceException with connectivity returns its own message. A timeout returns the
     * server-contact message. Any other type is logged and falls through to the default error
     * message. This also caches the application context in appContext.
     */
    public String getErrorMessage(final Context context) {

        appContext = (SyviTorApplication) context.getApplicationContext();

        if (throwable instanceof ServiceException) {
            if (ServiceBroker.hasDataConnectivity(context) == false) {
                return appContext.getString(R.string.value_alert_getconnected_title) + "|" + appContext.getString(R.string.value_alert_getconnected_message);
            } else {
                return throwable.getMessage();
            }
        } else if (throwable instanceof SocketTimeoutException) {
            return context.getString(R.string.error_contacting_server_message);
        } else if (throwable instanceof UnknownHostException) {
            return appContext.getString(R.string.value_alert_getconnected_title) + "|" + appContext.getString(R.string.value_alert_getconnected_message);
        } else {
            Timber.tag("Response class 2  ").e("unknown exception");
            throwable.printStackTrace();
        }
        return context.getString(R.string.default_error_message);
    }

    /**
     * Returns the HTTP-style status carried by a ServiceException. It returns -1 for no error or
     * for any other exception type.
     */
    public int getErrorCode() {
        if (throwable != null) {
            if (throwable instanceof ServiceException) {
                return ((ServiceException) throwable).statusCode;
            }
        }
        return -1;
    }

    public Object getResponse() {
        return response;
    }
}
