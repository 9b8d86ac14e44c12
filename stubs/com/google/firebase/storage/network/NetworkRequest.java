package com.google.firebase.storage.network;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Storage's NetworkRequest, the base of the download request
 * (GetNetworkRequest). It sends a real HTTP request for the object of a gs:// URI to the storage
 * server that the app's storage.url setting names: {storage.url}/o/{object path, encoded}?{query}.
 */
public abstract class NetworkRequest {
    private final Uri uri;
    private final FirebaseApp app;
    private final Map<String, String> headers = new LinkedHashMap<>();

    protected NetworkRequest(Uri uri, FirebaseApp app) {
        this.uri = uri;
        this.app = app;
    }

    /** Sets a request header. */
    public void setCustomHeader(String name, String value) {
        headers.put(name, value);
    }

    /** The HTTP method. */
    protected abstract String getAction();

    /** The query string, or null for none. */
    protected String getQueryParameters() throws UnsupportedEncodingException {
        return null;
    }

    /** Builds a query string from parallel key and value lists, URL-encoding them when asked. */
    protected String getPostDataString(List<String> keys, List<String> values, boolean encode) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) {
                query.append('&');
            }
            query.append(encode ? URLEncoder.encode(keys.get(i), "UTF-8") : keys.get(i)).append('=')
                    .append(encode ? URLEncoder.encode(values.get(i), "UTF-8") : values.get(i));
        }
        return query.toString();
    }

    /** Sends the request; returns the connection once the server answered with success, else throws. */
    public HttpURLConnection performRequest() throws IOException {
        String query = getQueryParameters();
        String objectPath = uri.getPath().startsWith("/") ? uri.getPath().substring(1) : uri.getPath();
        // The bucket is dropped: the URL is storage.url plus /o/ and the path, where Firebase
        // Storage's requests go to its /v0/b/{bucket}/o/ endpoint.
        URL url = new URL(app.getStorageUrl() + "/o/" + Uri.encode(objectPath) + (query == null ? "" : "?" + query));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(getAction());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            connection.disconnect();
            throw new IOException("storage answered " + status + " for " + uri);
        }
        return connection;
    }
}
