package com.google.firebase.storage.h0;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.UnsupportedEncodingException;
import java.util.Collections;

public class a_2 extends b_2 {
    /**
     * A startByte of 0 adds no Range value, so the whole object is fetched; 1024 gives
     * "bytes=1024-".
     */
    public a_2(Uri uri, FirebaseApp firebaseApp, long startByte) {
        super(uri, firebaseApp);
        // Only request the bytes from the given offset onward
        if (startByte != 0) {
            super.a("Range", "bytes=" + startByte + "-");
        }
    }

    @Override
    protected String a() {
        return "GET";
    }

    @Override
    protected String f() throws UnsupportedEncodingException {
        return a(Collections.singletonList("alt"), Collections.singletonList("media"), true);
    }
}
