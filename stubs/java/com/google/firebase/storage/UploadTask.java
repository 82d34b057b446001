// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.UploadTask): an upload of a
// local file to an object.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    UploadTask() {
    }

    void complete(TaskSnapshot snapshot, Exception error) {
        finish(snapshot, error);
    }

    /**
     * Carries no metadata or byte counts, unlike Firebase's upload snapshot.
     */
    public static class TaskSnapshot {
    }
}
