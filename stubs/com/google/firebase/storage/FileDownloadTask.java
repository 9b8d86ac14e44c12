package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Storage's FileDownloadTask (StorageReference.getFile). Listeners added
 * without an executor run on the main thread, as with any play-services task.
 */
public class FileDownloadTask {
    /** The snapshot handed to the success listeners of a finished download (the project reads nothing from it). */
    public static class TaskSnapshot {
    }

    /**
     * Wraps a Task rather than being one, so there is no cancel, pause or progress listener, which
     * Firebase's StorageTask offers.
     */
    private final Task<TaskSnapshot> task;

    FileDownloadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }
}
