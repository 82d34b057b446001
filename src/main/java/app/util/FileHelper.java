/*
 * Static java.io.File helpers for copying single files and folder contents, zipping, deleting,
 * probing a file and building an asset folder tree. The tree comes from the "folders.xml" asset:
 * parseFolderTree turns its elements into nested maps keyed by tag name, and createDirectories
 * walks those maps, making each folder before its children. copyFiles and deleteFiles send every
 * failure through a lambda that either throws a RuntimeException or yields FALSE, as
 * throwException chooses. Several other helpers catch exceptions and answer false or null instead.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.ralverex.FriendsApplication;
import com.ralverex.SplashActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class FileHelper {

    /**
     * Copies after skipping byteOffset bytes when it is non-null, overwriting the target. For
     * example, a 1000-byte source with offset 10 gives 990 bytes if skip skips them all, which
     * InputStream.skip does not promise. The nested finally blocks close both streams, also on the
     * early return, while errors still reach the caller.
     */
    public static void copyFile(File sourceFile, File targetFile, Integer byteOffset) throws IOException {
        InputStream in = new FileInputStream(sourceFile);
        try {
            OutputStream out = new FileOutputStream(targetFile);
            try {
                if (byteOffset != null) {
                    in.skip(byteOffset);
                }
                byte[] buf = new byte[1024];
                while (true) {
                    int len = in.read(buf);
                    if (len <= 0) {
                        return;
                    }
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Any exception is printed and becomes false.
     */
    public static boolean tryCopyFile(File sourceFile, File targetFile, Integer byteOffset) {
        try {
            copyFile(sourceFile, targetFile, byteOffset);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean copyFiles(File directoryFrom, File directoryTo, String extensionFilter, boolean throwException) {
        // With throwException the lambda throws a RuntimeException carrying the message; otherwise
        // it yields Boolean.FALSE, which the casts below return.
        CollectionQuery.Transformer fail = message -> failOnCopyError(throwException, (String) message);
        if (directoryFrom == null) {
            return (Boolean) fail.apply("directoryFrom == null");
        }
        if (directoryTo == null) {
            return (Boolean) fail.apply("directoryTo == null");
        }
        if (!directoryFrom.exists()) {
            return (Boolean) fail.apply("directoryFrom is not exist");
        }
        if (!directoryTo.exists() && !directoryTo.mkdirs()) {
            return (Boolean) fail.apply("cannot mkdirs directoryTo");
        }
        if (!directoryFrom.isDirectory()) {
            return (Boolean) fail.apply("directoryFrom is not directory");
        }
        if (!directoryTo.isDirectory()) {
            return (Boolean) fail.apply("directoryTo is not directory");
        }
        File[] files = listFiles(directoryFrom, extensionFilter);
        // An empty listing, such as a filter that matches nothing, counts as failure.
        if (files.length == 0) {
            return (Boolean) fail.apply("No files found in directoryFrom");
        }
        // The first copy that throws ends the loop; files copied before it stay in directoryTo.
        for (File fileFrom : files) {
            String name = fileFrom.getName();
            File fileTo = new File(directoryTo, name);
            try {
                copyFile(fileFrom, fileTo, null);
            } catch (Exception ex) {
                return (Boolean) fail.apply(ex.getMessage());
            }
        }
        return true;
    }

    // Builds the folder tree described in the "folders.xml" asset under the external files directory
    public static void createAssetDirectories() {
        try (InputStream folderTreeStream = FriendsApplication.getInstance().getAssets().open("folders.xml")) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document rootNode = db.parse(folderTreeStream);
            Map folderTree = new HashMap();
            // The document's last child is taken as the top element. parseFolderTree records it
            // under "root" only if that is its name; otherwise nodes is null.
            Node folders = rootNode.getLastChild();
            parseFolderTree(folderTree, folders);
            Map nodes = (Map) folderTree.get("root");
            Context context = FriendsApplication.getInstance();
            File externalDir = new File(context.getExternalFilesDir(null), "assets_original");
            // Read before mkdir, so folders are built only on the run that creates
            // "assets_original". When it already exists, nothing below it is made or checked.
            boolean dirExists = externalDir.exists();
            if (!dirExists) {
                if (externalDir.mkdir()) {
                    String message = "External Directory created: " + externalDir.getAbsolutePath();
                    Log.i("FileHelper", message);
                } else {
                    String message = "External Directory creation failed: " + externalDir.getAbsolutePath();
                    Log.i("FileHelper", message);
                    SplashActivity.showMessage(message);
                    return;
                }
            }
            if (!dirExists) {
                createDirectories(nodes, "assets_original");
                SplashActivity.showMessage("Assets' directories are created. ExternalDir: " + externalDir.getAbsolutePath() + ".\nYou can use 'copy_folders_to_adb.bat' to copy files to adb external folder.\nAnd then relaunch app");
            }
        } catch (Exception ex) {
            SplashActivity.showMessage("Exception: " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Makes each folder under externalDir/basePath, then recurses with the longer path, so a
     * parent exists before mkdir is asked for its child. Keys come in HashMap order. A failed
     * mkdir returns from this level only, skipping the remaining siblings while the caller's loop
     * goes on.
     */
    private static void createDirectories(Map folderTree, String basePath) {
        String externalDir = FriendsApplication.getInstance().getExternalFilesDir(null).getAbsolutePath();
        Set<String> keys = folderTree.keySet();
        for (String key : keys) {
            String folder = key;
            // Tag names carry a "folder_" prefix and encode '+' as "__PLUS__"
            if (key.startsWith("folder_")) {
                // Example: "folder_c__PLUS__d" loses its first 7 characters to give "c__PLUS__d",
                // which the next step turns into "c+d".
                folder = key.substring(7);
            }
            if (folder.contains("__PLUS__")) {
                folder = folder.replace("__PLUS__", "+");
            }
            String path = basePath + "/" + folder;
            File dir = new File(externalDir + "/" + path);
            if (!dir.exists()) {
                if (dir.mkdir()) {
                    Log.i("FileHelper", "mkdir success: " + path);
                } else {
                    Log.e("FileHelper", "mkdir fail: " + path);
                    return;
                }
            }
            // Null marks an element with no child nodes. One holding only whitespace text maps to
            // an empty map, and recursing into it makes nothing.
            Map subTree = (Map) folderTree.get(key);
            if (subTree == null) {
                continue;
            } else {
                createDirectories(subTree, path);
            }
        }
    }

    /**
     * Entries are named by the text after the last '/' of each absolute path, so folder structure
     * is dropped. The catch blocks close the failed stream and attach any close error as
     * suppressed before rethrowing; closing out also finishes the archive. Any Exception is
     * printed and gives false.
     */
    public static boolean zipFiles(File[] files, File destinationFile) {
        try {
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
            try {
                byte[] buffer = new byte[2048];
                for (File file : files) {
                    BufferedInputStream bufferedFile = new BufferedInputStream(new FileInputStream(file), 2048);
                    try {
                        String absolutePath = file.getAbsolutePath();
                        String fileName = absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
                        ZipEntry entry = new ZipEntry(fileName);
                        // putNextEntry closes the previous entry, so no closeEntry call is needed
                        // between files.
                        out.putNextEntry(entry);
                        while (true) {
                            int count = bufferedFile.read(buffer, 0, 2048);
                            if (count == -1) {
                                break;
                            }
                            out.write(buffer, 0, count);
                        }
                    } catch (Throwable th) {
                        try {
                            bufferedFile.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    bufferedFile.close();
                }
            } catch (Throwable th) {
                try {
                    out.close();
                } catch (Throwable th3) {
                    th.addSuppressed(th3);
                }
                throw th;
            }
            out.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        try {
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes only plain files directly inside directory whose names pass the filter; subfolders
     * are neither deleted nor entered. Unlike copyFiles, finding no match counts as success. A
     * path that is a file also succeeds, since it lists as empty. The first file that won't delete
     * stops the loop.
     */
    public static boolean deleteFiles(File directory, String extensionFilter, boolean throwException) {
        CollectionQuery.Transformer fail = message -> failOnDeleteError(throwException, (String) message);
        if (directory == null) {
            return (Boolean) fail.apply("directory == null");
        }
        if (!directory.exists()) {
            return (Boolean) fail.apply("directory is not exist");
        }
        try {
            File[] files = listFiles(directory, extensionFilter);
            for (File file : files) {
                if (!file.isDirectory() && !file.delete()) {
                    return (Boolean) fail.apply("fail on delete file: " + file.getName());
                }
            }
            return true;
        } catch (Exception e) {
            return (Boolean) fail.apply(e.getMessage());
        }
    }

    /**
     * Deletes depth-first. Child results are ignored, but any child left behind makes the final
     * delete fail. A null listing, as on an I/O error, goes straight to deleting path.
     */
    public static boolean deleteRecursively(File path) {
        if (path == null) {
            return false;
        }
        try {
            if (path.isDirectory()) {
                File[] children = path.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
            }
            return path.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Only elements named "root" or starting with "folder_" are recorded. Each maps to null when
     * it has no child nodes, or to a map filled by recursion. Other nodes, text and comments
     * included, are skipped along with everything below them. Of two same-named siblings, the
     * later one's map wins.
     */
    private static void parseFolderTree(Map folderTree, Node folder) {
        String folderName = folder.getNodeName();
        if (folderName.equals("root") || folderName.startsWith("folder_")) {
            NodeList children = folder.getChildNodes();
            if (children.getLength() == 0) {
                folderTree.put(folderName, null);
                return;
            }
            Map sub = new HashMap();
            folderTree.put(folderName, sub);
            for (int i = 0; i < children.getLength(); i++) {
                parseFolderTree(sub, children.item(i));
            }
        }
    }

    /**
     * Yields the FALSE that the calling method returns, unless throwException asks for a
     * RuntimeException instead.
     */
    private static Boolean failOnCopyError(boolean throwException, String message) {
        if (throwException) {
            throw new RuntimeException(message);
        }
        return Boolean.FALSE;
    }

    /**
     * Same contract as failOnCopyError, used by deleteFiles.
     */
    private static Boolean failOnDeleteError(boolean throwException, String message) {
        if (throwException) {
            throw new RuntimeException(message);
        }
        return Boolean.FALSE;
    }

    /**
     * Boxed so failure can be null: a null file throws and gives null, while a missing file gives
     * 0, as File.length does.
     */
    public static Long getFileLength(File file) {
        try {
            return file.length();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null, missing or non-folder directory gives an empty array instead of null.
     */
    public static File[] listFiles(File directory, String extensionFilter) {
        if (directory == null || !directory.isDirectory()) {
            return new File[0];
        }
        // matchesSuffix lowercases the name but not the filter, so ".txt" matches "A.TXT" while
        // ".TXT" matches nothing. Subfolders with passing names are included.
        File[] candidates = directory.listFiles((dir, name) -> matchesSuffix(extensionFilter, dir, name));
        for (File candidate : candidates) {
        }
        return candidates;
    }

    /**
     * Reads at most one character. An empty file reads -1, and a missing or unreadable file
     * throws, so both give false.
     */
    public static boolean hasContent(File file) {
        try {
            FileReader reader = new FileReader(file);
            boolean result;
            try {
                char[] buf = new char[10];
                int size = reader.read(buf, 0, 1);
                result = size > 0;
            } catch (Throwable th) {
                try {
                    reader.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            reader.close();
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates a temporary file, writes two short lines and deletes it; the answer is whether that
     * delete succeeded. A missing folder is created first, and if that fails createTempFile
     * throws, giving false.
     */
    public static boolean isWritable(File dir) {
        File tempFile = null;
        if (dir == null) {
            return false;
        }
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            tempFile = File.createTempFile("aaaa", ".txt", dir);
            try (FileWriter writer = new FileWriter(tempFile)) {
                writer.write("hello\nagain\n");
            }
            boolean result = deleteFile(tempFile);
            // Already deleted above
            tempFile = null;
            return result;
        } catch (Exception e) {
            return false;
        } finally {
            // Removes the temporary file if an exception came after it was made. On success
            // tempFile is null and this does nothing.
            deleteFile(tempFile);
        }
    }

    public static Boolean fileExists(File file) {
        try {
            return file.exists();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null suffix accepts every name.
     */
    private static boolean matchesSuffix(String suffix, File dir, String name) {
        if (suffix == null) {
            return true;
        }
        return name.toLowerCase().endsWith(suffix);
    }
}
