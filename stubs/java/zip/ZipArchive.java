// Stand-in for the Play expansion zip library's reader (ZipResourceFile / ZipEntryRO): hands on to java.util.zip for
// the entries of one archive, their lengths and CRC32s, and a stream of each entry's bytes.
package zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchive {
    private final String path;
    private final ZipFile zipFile;

    public ZipArchive(String path) throws IOException {
        this.path = path;
        this.zipFile = new ZipFile(path);
    }

    public Entry[] getEntries() {
        List<Entry> entries = new ArrayList<>();
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            if (!entry.isDirectory()) {
                entries.add(new Entry(entry));
            }
        }
        return entries.toArray(new Entry[0]);
    }

    public InputStream getInputStream(String entryName) throws IOException {
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null) {
            throw new IOException("No entry " + entryName + " in " + path);
        }
        return zipFile.getInputStream(entry);
    }

    public class Entry {
        public final String fileName;
        public final long compressedLength;
        public final long uncompressedLength;
        public final long crc32;

        Entry(ZipEntry entry) {
            fileName = entry.getName();
            compressedLength = entry.getCompressedSize();
            uncompressedLength = entry.getSize();
            crc32 = entry.getCrc();
        }

        public String getZipFileName() {
            return path;
        }
    }
}
