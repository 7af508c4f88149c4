/*
 * Sends an HTTP request through Volley and turns the response body into an object of the given
 * class with Gson, gunzipping the bytes first when the Content-Encoding header names gzip. Callers
 * set headers, params, a string body, priority and the success listener through setters before the
 * request is queued, and each override falls back to Volley's default when its field is null.
 * Volley calls parseNetworkResponse to build the result and then deliverResponse with it. Any
 * parse failure is returned as a ParseError, so the error listener gets it instead.
 */
package com.calberio.paperboy.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calberio.paperboy.utils.L;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class GzipGsonRequest<T> extends Request<T> {

    private final Gson gson;
    private final Class<T> responseType;
    /**
     * May stay null; deliverResponse then drops the result without notifying anyone.
     */
    private Response.Listener<T> listener;
    private Map<String, String> headers;
    private Map<String, String> params;
    /**
     * When non-null it is sent as the body and replaces the form-encoded params.
     */
    private String requestBody;
    /**
     * Null means getPriority falls back to Volley's default.
     */
    private Priority priority;
    /**
     * Gates both the response log and the stack traces printed in parseNetworkResponse.
     */
    private boolean debugEnabled;

    @SuppressWarnings("SameParameterValue")
    public GzipGsonRequest(int method, String url, Class<T> responseType, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        gson = new Gson();
        this.responseType = responseType;
        this.requestBody = null;
        this.priority = null;
        this.debugEnabled = false;
    }

    public void enableDebug() {
        debugEnabled = true;
    }

    @SuppressWarnings("SameParameterValue")
    private void log(String msg) {
        if (debugEnabled) {
            L.i("Volley Request : " + msg);
        }
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority != null ? priority : super.getPriority();
    }

    public void setListener(Response.Listener<T> listener) {
        this.listener = listener;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null map falls back to Volley's default, which supplies no params.
        return params != null ? params : super.getParams();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Same fallback; Volley's default headers are an empty map.
        return headers != null ? headers : super.getHeaders();
    }

    /**
     * A null parse result becomes a fresh instance from the no-argument constructor, so the
     * listener never receives null. If that constructor cannot be called, the error listener gets
     * a ParseError instead.
     */
    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            if (response != null) {
                listener.onResponse(response);
            }
            else {
                try {
                    listener.onResponse(responseType.newInstance());
                }
                catch (InstantiationException e) {
                    e.printStackTrace();
                    deliverError(new ParseError(e));
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                    deliverError(new ParseError(e));
                }
            }
        }
    }

    @Override
    public String getBodyContentType() {
        // Without a body, Volley's form-encoded params are sent, under Volley's own content type.
        return requestBody != null ? "application/json; charset=UTF-8" : super.getBodyContentType();
    }

    public void setRequestBody(String body) {
        requestBody = body;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Encoded with the platform default charset. A null body falls back to Volley's, which
        // form-encodes the params, and is null without params.
        return requestBody != null ? requestBody.getBytes() : super.getBody();
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        boolean isGzipped;
        Response<T> result;
        try {
            String contentEncoding = response.headers.get("Content-Encoding");
            // This is a lowercased substring test, so values such as "GZIP" or "deflate, gzip"
            // also take the decompressing path.
            isGzipped = contentEncoding != null && contentEncoding.toLowerCase().contains("gzip");
            InputStreamReader isr;
            GZIPInputStream gstream = null;
            if (isGzipped) {
                gstream = new GZIPInputStream(new ByteArrayInputStream(response.data));
                // No charset is named, so both readers decode with the platform default charset.
                isr = new InputStreamReader(gstream);
            }
            else {
                isr = new InputStreamReader(new ByteArrayInputStream(response.data));
            }
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while (true) {
                // readLine drops line terminators and the lines are joined with nothing between
                // them, so "{\"a\":\n1}" becomes "{\"a\":1}"; JSON only loses whitespace between
                // tokens.
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            json = sb.toString();
            isr.close();
            reader.close();
            if (isGzipped) {
                gstream.close();
            }
            log(" RESPONSE JSON  = " + json);
            // Gson returns null for empty JSON text, and deliverResponse turns that into a new
            // instance. The cache entry is built from the response headers by HttpHeaderParser.
            return Response.success(gson.fromJson(json, responseType), HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (UnsupportedEncodingException e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
            result = Response.error(new ParseError(e));
        }
        catch (JsonSyntaxException e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
            result = Response.error(new ParseError(e));
        }
        catch (IOException e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
            result = Response.error(new ParseError(e));
        }
        catch (NullPointerException e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
            result = Response.error(new ParseError(e));
        }
        // Only reached through one of the catches; success returns inside the try.
        return result;
    }
}
