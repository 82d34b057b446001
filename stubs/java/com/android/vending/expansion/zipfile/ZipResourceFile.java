// Stand-in for the Play expansion zip library's reader (com.android.vending.expansion.zipfile.ZipResourceFile and its
// ZipEntryRO): hands on to java.util.zip for the entries of one archive, their lengths and CRC32s, and a stream of each
// entry's bytes.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final String path;
    private final ZipFile zipFile;

    public ZipResourceFile(String path) throws IOException {
        this.path = path;
        this.zipFile = new ZipFile(path);
    }

    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> entries = new ArrayList<>();
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            if (!entry.isDirectory()) {
                entries.add(new ZipEntryRO(entry));
            }
        }
        return entries.toArray(new ZipEntryRO[0]);
    }

    public InputStream getInputStream(String entryName) throws IOException {
        ZipEntry entry = zipFile.getEntry(entryName);
        // A missing entry throws here, where the Play library's reader returns null.
        if (entry == null) {
            throw new IOException("No entry " + entryName + " in " + path);
        }
        return zipFile.getInputStream(entry);
    }

    public class ZipEntryRO {
        public final String mFileName;
        public final long mCompressedLength;
        public final long mUncompressedLength;
        public final long mCRC32;

        ZipEntryRO(ZipEntry entry) {
            mFileName = entry.getName();
            mCompressedLength = entry.getCompressedSize();
            mUncompressedLength = entry.getSize();
            mCRC32 = entry.getCrc();
        }

        public String getZipFileName() {
            return path;
        }
    }
}
