/*
 * Builds a Firebase Storage download request: an HTTP GET whose query asks for the object's media
 * rather than its metadata, with a Range header added when a start offset is given so a download
 * can continue from that byte.
 */
package com.google.firebase.storage.network;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.UnsupportedEncodingException;
import java.util.Collections;

public class GetNetworkRequest extends NetworkRequest {
    /**
     * A startByte of 0 adds no Range value, so the whole object is fetched; 1024 gives
     * "bytes=1024-".
     */
    public GetNetworkRequest(Uri uri, FirebaseApp firebaseApp, long startByte) {
        super(uri, firebaseApp);
        // Only request the bytes from the given offset onward
        if (startByte != 0) {
            super.setCustomHeader("Range", "bytes=" + startByte + "-");
        }
    }

    @Override
    protected String getAction() {
        return "GET";
    }

    @Override
    protected String getQueryParameters() throws UnsupportedEncodingException {
        // The two one-element lists pair up by position into the single query parameter alt=media.
        return getPostDataString(Collections.singletonList("alt"), Collections.singletonList("media"), true);
    }
}
