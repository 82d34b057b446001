// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.StorageReference): a path to an
// object or folder, kept with its slashes folded. Work is done at once; the tasks' listeners run on
// the main looper.
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        StringBuilder result = new StringBuilder(path);
        for (String segment : childPath.split("/")) {
            if (segment.isEmpty())
                continue;
            if (result.length() > 0)
                result.append('/');
            result.append(segment);
        }
        return new StorageReference(storage, result.toString());
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private File file() {
        return new File(FirebaseStorage.getRootDir(), path);
    }

    private static StorageException notFound(String path) {
        return new StorageException("Object does not exist at location: /" + path);
    }

    /** The objects directly in this folder, by name; an absent folder lists nothing. */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        File[] files = file().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files)
                if (f.isFile())
                    items.add(child(f.getName()));
        }
        TaskCompletionSource<ListResult> source = new TaskCompletionSource<>();
        source.setResult(new ListResult(items));
        return source.getTask();
    }

    public Task<StorageMetadata> getMetadata() {
        TaskCompletionSource<StorageMetadata> source = new TaskCompletionSource<>();
        if (file().isFile())
            source.setResult(new StorageMetadata(file().length()));
        else
            source.setException(notFound(path));
        return source.getTask();
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        try {
            if (!file().isFile())
                throw notFound(path);
            Files.copy(file().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Log.i("FirebaseStorage", "getFile: " + this + " -> " + destination);
            task.complete(new FileDownloadTask.TaskSnapshot(), null);
        } catch (Exception e) {
            task.complete(null, e);
        }
        return task;
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        try {
            File target = file();
            target.getParentFile().mkdirs();
            // Only a plain file path is read; Firebase also uploads content URIs through the
            // content resolver.
            Files.copy(new File(uri.getPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            task.complete(new UploadTask.TaskSnapshot(), null);
        } catch (Exception e) {
            task.complete(null, e);
        }
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        // This URL has no access token, which Firebase adds to the download URLs it returns.
        if (file().isFile())
            source.setResult(Uri.parse("https://firebasestorage.googleapis.com/v0/b/" + storage.getBucket()
                    + "/o/" + Uri.encode(path) + "?alt=media"));
        else
            source.setException(notFound(path));
        return source.getTask();
    }

    @Override
    public String toString() {
        return "gs://" + storage.getBucket() + "/" + path;
    }
}
