/*
 * Rewrites response caching per host: add registers a new instance on the given client's
 * middleware list, setCacheControlForHost stores a value for a host, and onHeadersReceived
 * overwrites the response's Cache-Control header with it. Only hosts with a stored, non-empty
 * value are affected.
 */
package com.melvetec.middleware;

import android.text.TextUtils;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.async.http.SimpleMiddleware;

import java.util.Hashtable;

public class CacheOverrideMiddleware extends SimpleMiddleware {
    /**
     * Hashtable synchronizes each get and put, so a host can be set while responses arrive on
     * another thread.
     */
    Hashtable<String, String> cacheHeaders = new Hashtable<String, String>();

    public static CacheOverrideMiddleware add(AsyncHttpClient client) {
        CacheOverrideMiddleware ret = new CacheOverrideMiddleware();
        client.getMiddleware().add(ret);
        return ret;
    }

    @Override
    public void onHeadersReceived(AsyncHttpClientMiddleware.OnHeadersReceivedDataOnRequestSentData data) {
        super.onHeadersReceived(data);

        // Lookup uses the exact host string from the URI, and Hashtable.get throws
        // NullPointerException if that host is null.
        String cacheHeader = cacheHeaders.get(data.request.getUri().getHost());
        if (!TextUtils.isEmpty(cacheHeader))
            data.response.headers().set("Cache-Control", cacheHeader);
    }

    /**
     * Set the "Cache-Control" header to the specified value whenever a response is made
     * from the specified host.
     */
    public void setCacheControlForHost(String host, String value) {
        cacheHeaders.put(host, value);
    }
}
