/*
 * Receives the bytes of one downloaded update CSV and hands them to the repository reached through
 * the callback chain, which imports them as templates.
 */
package com.norribex.pixelcoloring.colorbynumber;

import com.google.android.gms.tasks.OnSuccessListener;

class DataFileCallback implements OnSuccessListener<byte[]> {
    final IndexDownloadCallback indexCallback;

    DataFileCallback(IndexDownloadCallback indexCallback) {
        this.indexCallback = indexCallback;
    }

    @Override
    public void onSuccess(byte[] bytes) {
        // The callback is registered on the main-thread executor, so parsing happens there.
        indexCallback.fetchTask.updateCheck.repository.importTemplateCsv(bytes);
    }
}
