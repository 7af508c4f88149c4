/*
 * Builds one GzipGsonRequest for the API call given at construction and puts it on the queue from
 * PaperBoyContext.getVolleyRequestQ(), picking the HTTP method from api.getType(): 1 is GET, 2
 * POST, 3 PUT, 4 DELETE. The setters only store tag, priority, headers, params, body and error
 * listener, so they must be called before execAsync or execSync, which read them at call time.
 * execAsync hands the parsed object to the caller's listener later, while execSync blocks on a
 * RequestFuture and returns the object, or null on failure. GET carries params in the url, POST
 * and PUT send the body or else the params, and DELETE sends neither.
 */
package com.calberio.paperboy.volley;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.calberio.paperboy.datatypes.APICalls;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.utils.L;

import java.util.Map;
import java.util.concurrent.ExecutionException;

public class VolleyUtils<T> {
    /**
     * Tag used whenever tag is null or empty.
     */
    private final String defaultTag;
    private final APICalls api;
    /**
     * Starts as the API's URL and is changed in place by appendToUrl and, for GET, by
     * appendParamsToUrl, so it builds up across calls on one instance.
     */
    private String url;
    private String tag;
    private Map<String, String> params;
    private Map<String, String> headers;
    private String requestBody;
    /**
     * Defaults to NORMAL rather than null, so every request that receives it gets an explicit
     * priority.
     */
    private Request.Priority priority;
    private boolean debugEnabled;
    private Response.ErrorListener errorListener;

    public VolleyUtils(APICalls api) {
        defaultTag = "DEFAULT";
        this.api = api;
        this.url = api.getUrl();
        debugEnabled = false;
        this.params = null;
        this.headers = null;
        this.requestBody = null;
        this.priority = Request.Priority.NORMAL;
        this.errorListener = null;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void appendToUrl(String append) {
        // Plain concatenation with no encoding: a url ending in "/items" plus "/42" gives
        // "/items/42". Call it before executing, since GET adds the query to whatever url holds at
        // that point.
        this.url += append;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    public void setHeader(Map<String, String> header) {
        this.headers = header;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setRequestBody(String body) {
        this.requestBody = body;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void enableDebug() {
        debugEnabled = true;
    }

    @SuppressWarnings("unchecked")
    public void execAsync(Response.Listener<T> listener, Class<T> cls) {
        if (debugEnabled) {
            L.i("URL = " + url);
        }
        switch (api.getType()) {
            case 1:
                // Params go into the query string here; GET never sets them on the request itself.
                appendParamsToUrl(params);
                GzipGsonRequest req = new GzipGsonRequest(Request.Method.GET, url, cls, errorListener);
                if (debugEnabled) {
                    req.enableDebug();
                }
                // Tags group requests so the queue can cancel them together with cancelAll(tag).
                req.setTag(TextUtils.isEmpty(tag) ? defaultTag : tag);
                req.setPriority(priority);
                req.setListener(listener);
                req.setHeaders(headers);
                PaperBoyContext.getVolleyRequestQ().add(req);
                break;
            case 2:
                req = new GzipGsonRequest(Request.Method.POST, url, cls, errorListener);
                if (debugEnabled) {
                    req.enableDebug();
                }
                req.setTag(TextUtils.isEmpty(tag) ? defaultTag : tag);
                req.setPriority(priority);
                req.setListener(listener);
                req.setHeaders(headers);
                // A body wins over params when both are set; an empty-string body counts as
                // absent, so params are used instead.
                if (!TextUtils.isEmpty(requestBody)) {
                    req.setRequestBody(requestBody);
                }
                else if (params != null) {
                    req.setParams(params);
                }
                PaperBoyContext.getVolleyRequestQ().add(req);
                break;
            case 3:
                req = new GzipGsonRequest(Request.Method.PUT, url, cls, errorListener);
                if (debugEnabled) {
                    req.enableDebug();
                }
                req.setTag(TextUtils.isEmpty(tag) ? defaultTag : tag);
                req.setPriority(priority);
                req.setListener(listener);
                req.setHeaders(headers);
                if (!TextUtils.isEmpty(requestBody)) {
                    req.setRequestBody(requestBody);
                }
                else if (params != null) {
                    req.setParams(params);
                }
                PaperBoyContext.getVolleyRequestQ().add(req);
                break;
            case 4:
                // DELETE sends neither body nor params, and params are not added to the url.
                req = new GzipGsonRequest(Request.Method.DELETE, url, cls, errorListener);
                if (debugEnabled) {
                    req.enableDebug();
                }
                req.setTag(TextUtils.isEmpty(tag) ? defaultTag : tag);
                req.setPriority(priority);
                req.setListener(listener);
                req.setHeaders(headers);
                PaperBoyContext.getVolleyRequestQ().add(req);
                break;
            // Unknown types queue nothing, so neither listener is ever called.
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    public T execSync(Class<T> cls) {
        // The future receives the parsed object as the request's listener, which completes get()
        // below.
        RequestFuture<T> future = RequestFuture.newFuture();
        // The future must also hear every failure, or a failure never completes it; a caller's
        // error listener hears it too. Then future.get() throws ExecutionException and this method
        // returns null.
        final Response.ErrorListener callerListener = errorListener;
        Response.ErrorListener errorListener = (callerListener == null) ? future
                : error -> { callerListener.onErrorResponse(error); future.onErrorResponse(error); };
        GzipGsonRequest req;
        switch (api.getType()) {
            case 1:
                appendParamsToUrl(params);
                req = new GzipGsonRequest(Request.Method.GET, url, cls, errorListener);
                if (debugEnabled) {
                    req.enableDebug();
                }
                req.setTag(TextUtils.isEmpty(tag) ? defaultTag : tag);
                req.setListener(future);
                req.setPriority(priority);
                req.setHeaders(headers);
                PaperBoyContext.getVolleyRequestQ().add(req);
                break;
            case 2:
                req = new GzipGsonRequest(Request.Method.POST, url, cls, errorListener);
                if (debugEnabled) {
                    req.enableDebug();
                }
                req.setTag(TextUtils.isEmpty(tag) ? defaultTag : tag);
                req.setPriority(priority);
                req.setListener(future);
                req.setHeaders(headers);
                // As in execAsync, params are passed only when there is no body.
                if (!TextUtils.isEmpty(requestBody)) {
                    req.setRequestBody(requestBody);
                }
                else if (params != null) {
                    req.setParams(params);
                }
                PaperBoyContext.getVolleyRequestQ().add(req);
                break;
            case 3:
                req = new GzipGsonRequest(Request.Method.PUT, url, cls, errorListener);
                if (debugEnabled) {
                    req.enableDebug();
                }
                req.setTag(TextUtils.isEmpty(tag) ? defaultTag : tag);
                req.setPriority(priority);
                req.setListener(future);
                req.setHeaders(headers);
                if (!TextUtils.isEmpty(requestBody)) {
                    req.setRequestBody(requestBody);
                }
                else if (params != null) {
                    req.setParams(params);
                }
                PaperBoyContext.getVolleyRequestQ().add(req);
                break;
            // No priority is set on this request, so it uses GzipGsonRequest's fallback to
            // Volley's default.
            case 4:
                req = new GzipGsonRequest(Request.Method.DELETE, url, cls, errorListener);
                if (debugEnabled) {
                    req.enableDebug();
                }
                req.setTag(TextUtils.isEmpty(tag) ? defaultTag : tag);
                req.setListener(future);
                req.setHeaders(headers);
                PaperBoyContext.getVolleyRequestQ().add(req);
                break;
            // Nothing is queued here, so the future never completes and get() below waits forever.
            default:
                break;
        }
        try {
            // get() has no timeout and blocks until Volley delivers; Volley delivers on the main
            // thread by default, so this must run off that thread or it waits forever.
            return future.get();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Also reached when the wait is interrupted.
        return null;
    }

    /**
     * Rebuilds url with each param added as an encoded query parameter, in the map's iteration
     * order; for example, {q: "a b"} on "/search" yields "/search?q=a%20b". A null map leaves url
     * unchanged, and so does any exception while parsing or building.
     */
    private void appendParamsToUrl(Map<String, String> params) {
        if (params != null) {
            Uri.Builder urlBuilder;
            try {
                urlBuilder = Uri.parse(url).buildUpon();
                for (String key : params.keySet()) {
                    urlBuilder.appendQueryParameter(key, params.get(key));
                }
                url = urlBuilder.build().toString();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
