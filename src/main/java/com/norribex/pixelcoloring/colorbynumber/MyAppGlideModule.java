package com.norribex.pixelcoloring.colorbynumber;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * Lets Glide accept a Firebase StorageReference as a model, opening it as an InputStream.
 */
public final class MyAppGlideModule extends com.bumptech.glide.q.a_2 {
    @Override
    public void a(Context context, com.bumptech.glide.e_2 glide, Registry registry) {
        registry.a(StorageReference.class, InputStream.class, new c.b.a.a.a.a_2.a_3());
    }
}
