package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.d_2.a_2;

/**
 * Stand-in for Firebase Storage's file download task (StorageReference.getFile). Listeners added
 * without an executor run on the main thread, as with any play-services task.
 */
public class y {
    private final Task<a_2> task;

    y(Task<a_2> task) {
        this.task = task;
    }

    /** addOnSuccessListener */
    public y a_6(OnSuccessListener<? super a_2> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    /** addOnFailureListener */
    public y a_8(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }
}
