package com.syvitor.service;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvitor.manager.AuthentManager;
import com.syvitor.model.TokenData;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley GET whose JSON answer is parsed with Gson into clazz. The path is relative to
 * RestQueue.getServiceUrl().
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    /**
     * @param headers extra request headers, or null
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, RestQueue.getServiceUrl() + url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return withAuthHeaders(headers);
    }

    /**
     * Adds the headers the Retrofit client adds in NetworkUtils: Accept JSON and, while
     * TokenData holds a token, the Bearer Authorization header.
     */
    static Map<String, String> withAuthHeaders(Map<String, String> headers) {
        Map<String, String> all = headers != null ? new HashMap<>(headers) : new HashMap<String, String>();
        all.put("Accept", "application/json");
        if (TokenData.getInstance().getToken() != null) {
            all.put(AuthentManager.HTTP_HEADER_NAME, AuthentManager.getInstance().basicAuthentString());
        }
        return all;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
