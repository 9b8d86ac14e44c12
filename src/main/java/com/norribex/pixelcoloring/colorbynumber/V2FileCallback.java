/*
 * Passes the downloaded V2 update CSV, with the preferences from the originating update check, to
 * the repository, which imports it and then sets the V2-loaded flag.
 */
package com.norribex.pixelcoloring.colorbynumber;

import com.google.android.gms.tasks.OnSuccessListener;

class V2FileCallback implements OnSuccessListener<byte[]> {
    final IndexDownloadCallback indexCallback;

    V2FileCallback(IndexDownloadCallback indexCallback) {
        this.indexCallback = indexCallback;
    }

    @Override
    public void onSuccess(byte[] bytes) {
        indexCallback.fetchTask.updateCheck.repository.applyV2Update(bytes, indexCallback.fetchTask.updateCheck.preferences);
    }
}
