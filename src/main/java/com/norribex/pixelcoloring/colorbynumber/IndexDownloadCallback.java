package com.norribex.pixelcoloring.colorbynumber;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.util.concurrent.ExecutionException;

/**
 * Expects the index file to hold one integer. Whitespace or a newline makes parseInt throw. Files
 * currentVersion+1 through newestVersion are fetched one at a time. For example, a version of 40
 * with a newest version of 42 fetches UPD0000041.csv and then UPD0000042.csv. Nothing is fetched
 * when newestVersion is not greater than currentVersion.
 */
class IndexDownloadCallback implements OnSuccessListener<byte[]> {
    final FetchIndexTask fetchTask;

    IndexDownloadCallback(FetchIndexTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void onSuccess(byte[] bytes) {
        int newestVersion = Integer.parseInt(new String(bytes));

        int itr = 1;
        while (newestVersion >= fetchTask.currentVersion + itr) {
            final String fileName = "UPD" +
                    String.format("%7s", String.valueOf(fetchTask.currentVersion + itr))
                            .replace(' ', '0') + ".csv";
            StorageReference ref = fetchTask.updateCheck.repository.storageRef.child("templates/" + fileName);
            Task<byte[]> task =  ref.getBytes(1024 * 1024 * 5)
                    .addOnSuccessListener(fetchTask.updateCheck.repository.executors.getMainThread(), new DataFileCallback(this));
            itr++;

            try {
                // Waits only for the download. The import is posted to the main thread and may run
                // later.
                Tasks.await(task);
            } catch (ExecutionException e) {
                e.printStackTrace();
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }


            // Run V2 update if it hasn't been loaded yet.
            if (!fetchTask.updateCheck.preferences.getBoolean("update_to_v2_loaded", false)) {
                fetchTask.updateCheck.repository.storageRef.child("templates/update_v2.csv").getBytes(1024 * 1024 * 5)
                        .addOnSuccessListener(new V2FileCallback(this));
            }

            Log.d("UpdateFromServer", fileName);
        }
    }
}
