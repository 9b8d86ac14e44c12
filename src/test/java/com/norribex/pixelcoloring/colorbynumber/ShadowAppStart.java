/*
 * Replaces Instrumentation.callApplicationOnCreate in Robolectric. It reads the package's provider
 * entries from the package manager, builds each provider class through Robolectric and calls
 * create with its ProviderInfo. Only after every provider is created does it call
 * Application.onCreate.
 */
package com.norribex.pixelcoloring.colorbynumber;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Host setting (robolectric.properties): Android creates the content providers that the manifest
 * declares before Application.onCreate, Robolectric does not; at app start this creates them
 * (the WorkManager initializer among them), then calls onCreate.
 */
@Implements(Instrumentation.class)
public class ShadowAppStart extends ShadowInstrumentation {
    @Implementation
    protected void callApplicationOnCreate(Application application) throws Exception {
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // The array is null when the manifest declares no providers, and the loop then creates
        // nothing.
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            // Class.forName throws if a declared provider class is not on the test classpath,
            // which fails the app start.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        application.onCreate();
    }
}
