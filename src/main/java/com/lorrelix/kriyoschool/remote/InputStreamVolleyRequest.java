/*
 * Fetches a response body as a byte array through Volley and hands the bytes unchanged to the
 * listener on success.
 */
package com.lorrelix.kriyoschool.remote;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose reply is the raw body bytes, for downloading attachments (PDFs).
 */
public class InputStreamVolleyRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> mListener;
    private final Map<String, String> mParams;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, errorListener);
        // Caching is off, so every download goes to the network and no bytes are kept in Volley's
        // disk cache.
        setShouldCache(false);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes these as a form body for POST and PUT; a null map means no body is sent.
        return mParams;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The body is passed on as-is, with no charset decoding or parsing.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
