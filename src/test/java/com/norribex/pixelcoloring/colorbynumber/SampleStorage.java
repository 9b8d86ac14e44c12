/*
 * JUnit rule that starts a StorageServer over stubs/storage before a class's tests and stops it
 * after them. The path is relative to the working directory, so tests must run from the module
 * root. Tests call use() before touching storage.
 */
package com.norribex.pixelcoloring.colorbynumber;

import com.google.firebase.storage.StorageServer;

import org.junit.rules.ExternalResource;

import java.io.File;

/** A test class's storage stand-in server over the sample objects in stubs/storage. */
public class SampleStorage extends ExternalResource {
    public StorageServer server;

    @Override
    protected void before() throws Exception {
        server = StorageServer.start(new File("stubs/storage"), 0);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Points the app at this server (the storage.url setting). */
    public void use() {
        System.setProperty("storage.url", server.url());
    }
}
