package com.lorrelix.kriyoschool.services;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.network.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's REST requests through the AppController queue and answers through IResult with the
 * request type, which is also the request's tag. Method numbers are Volley's: 0 GET, 1 POST, 2 PUT,
 * 3 DELETE. A non-null token goes in the Authorization header.
 */
public class VolleyService {

    /**
     * The time allowed for the single attempt that send permits.
     */
    private static final int TIMEOUT_MS = 30000;

    private final IResult mResultCallback;

    public VolleyService(IResult resultCallback) {
        mResultCallback = resultCallback;
    }

    /** An authenticated JSON request; the reply is a JSONObject. */
    public void tokenBase(int method, String url, JSONObject body, final String requestType, final String token) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, body,
                this.<JSONObject>success(requestType), error(requestType)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers(token);
            }
        };
        send(request, requestType);
    }

    /** A JSON request without a token (login, OTP, version check); the reply is a JSONObject. */
    public void Login(int method, String url, JSONObject body, final String requestType) {
        // A null token means no Authorization header is sent.
        tokenBase(method, url, body, requestType, null);
    }

    /** A request whose reply is a JSONArray (the static help files). */
    public void tokenBaseA(int method, String url, JSONObject body, final String requestType, final String token) {
        // The body goes through getBody rather than the constructor, so a JSONObject can be sent
        // while a JSONArray is expected back.
        JsonArrayRequest request = new JsonArrayRequest(method, url, null,
                this.<JSONArray>success(requestType), error(requestType)) {
            @Override
            public byte[] getBody() {
                // Sends the JSON as UTF-8 bytes. A null body sends nothing.
                return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers(token);
            }
        };
        send(request, requestType);
    }

    /** A request without a body whose reply is plain text (the server-supplied SMS urls). */
    public void tokenBaseS(int method, String url, final String requestType, final String token) {
        StringRequest request = new StringRequest(method, url,
                this.<String>success(requestType), error(requestType)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers(token);
            }
        };
        send(request, requestType);
    }

    /**
     * requestType is the tag that send gave the request, so this cancels every pending request of
     * that type.
     */
    public void cancelRequest(String requestType) {
        AppController.getInstance().cancelPendingRequests(requestType);
    }

    private <T> Response.Listener<T> success(final String requestType) {
        return response -> {
            // With no callback, results are dropped.
            if (mResultCallback != null) {
                mResultCallback.notifySuccess(requestType, response);
            }
        };
    }

    private Response.ErrorListener error(final String requestType) {
        return (VolleyError error) -> {
            if (mResultCallback != null) {
                mResultCallback.notifyError(requestType, error);
            }
        };
    }

    private static Map<String, String> headers(String token) {
        Map<String, String> headers = new HashMap<>();
        if (token != null) {
            // The token is sent exactly as given, so any scheme prefix must already be part of it.
            headers.put("Authorization", token);
        }
        return headers;
    }

    private static void send(Request<?> request, String requestType) {
        // Zero retries: a timeout or failure reaches notifyError once, and a POST is never sent
        // twice.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Nothing is cached, so a repeated GET always goes to the server.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, requestType);
    }
}
