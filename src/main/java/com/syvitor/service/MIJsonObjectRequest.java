package com.syvitor.service;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Volley JSON object request (POST when a body is given) with the same headers as GsonRequest.
 * The path is relative to RestQueue.getServiceUrl().
 */
public class MIJsonObjectRequest extends JsonObjectRequest {

    public MIJsonObjectRequest(String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(RestQueue.getServiceUrl() + url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return GsonRequest.withAuthHeaders(super.getHeaders());
    }
}
