package com.norribex.pixelcoloring.colorbynumber;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * currentVersion is the highest stored update number. The callback runs on the network executor
 * because it blocks in Tasks.await, which must not run on the main thread.
 */
class FetchIndexTask implements Runnable {
    final UpdateCheckTask updateCheck;
    final int currentVersion;

    FetchIndexTask(UpdateCheckTask updateCheck, int currentVersion) {
        this.updateCheck = updateCheck;
        this.currentVersion = currentVersion;
    }

    @Override
    public void run() {
        updateCheck.repository.storageRef.child("templates/update_index.txt").getBytes(1024 * 1024 * 5)
                .addOnSuccessListener(updateCheck.repository.executors.getNetworkIo(), new IndexDownloadCallback(this))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        exception.printStackTrace();
                    }
                });
    }
}
