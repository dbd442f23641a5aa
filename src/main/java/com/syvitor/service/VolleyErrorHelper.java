package com.syvitor.service;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.syvitor.R;

public class VolleyErrorHelper {    

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     */
    public static String getMessage(Object error, Context context) {
        // Every branch except a server problem gives the same contacting-server message.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(
                    R.string.error_contacting_server_message);
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(
                    R.string.error_contacting_server_message);
        }
        return context.getResources().getString(
                R.string.error_contacting_server_message);
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock
     * message or to show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context context) {
        // The cast holds because isServerProblem only admits ServerError or AuthFailureError, both
        // of which are VolleyError types.
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        if (response != null) {
            // A 401 shows the error's own message when it has one. A 404 or 422 gives
            // server_error, and a 409 gives default_error_message. Any other status falls back to
            // the contacting-server message.
            switch (response.statusCode) {
                case 401:
                    if (error.getMessage() != null)
                    {
                        return error.getMessage();
                    }else {
                        return context.getResources().getString(
                                R.string.server_error);
                    }

                case 404:
                case 422:
                    return context.getResources().getString(R.string.server_error);

                case 409:
                    return context.getResources().getString(R.string.default_error_message);

                default:
                    return context.getResources().getString(
                            R.string.error_contacting_server_message);
            }
        }
        // A server error with no response also gives server_error.
        return context.getResources().getString(R.string.server_error);
    }
}
