// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.FileDownloadTask): a download of
// an object into a local file.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask() {
    }

    void complete(TaskSnapshot snapshot, Exception error) {
        finish(snapshot, error);
    }

    /**
     * Carries no byte counts, unlike Firebase's download snapshot.
     */
    public static class TaskSnapshot {
    }
}
