// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.FirebaseStorage): objects are
// files on disk. The directory named by the system property "firebase.storage" is used as it is
// (uploads land there); without it, stubs/data/storage/ is copied once into a temporary directory,
// so a run starts from that data and never changes it. Object paths fold their slashes.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class FirebaseStorage {
    private static final Map<String, FirebaseStorage> instances = new HashMap<>();
    private static File rootDir;

    private final FirebaseApp app;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseStorage getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app.getName(), name -> new FirebaseStorage(app));
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    String getBucket() {
        String bucket = app.getOptions().getStorageBucket();
        return bucket == null ? "" : bucket;
    }

    /**
     * One root for the whole process, shared by every app and bucket, whereas Cloud Storage keeps
     * each bucket's objects apart.
     */
    static synchronized File getRootDir() {
        if (rootDir == null) {
            String dir = System.getProperty("firebase.storage");
            if (dir != null) {
                rootDir = new File(dir);
            } else {
                try {
                    Path copy = Files.createTempDirectory("firebase-storage");
                    Path data = new File("stubs/data/storage").toPath();
                    if (Files.isDirectory(data)) {
                        try (Stream<Path> paths = Files.walk(data)) {
                            for (Path p : (Iterable<Path>) paths::iterator) {
                                Path target = copy.resolve(data.relativize(p).toString());
                                if (Files.isDirectory(p))
                                    Files.createDirectories(target);
                                else
                                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                    rootDir = copy.toFile();
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot prepare the storage directory", e);
                }
            }
        }
        return rootDir;
    }
}
