/*
 * Writes a folder tree into an open ZipOutputStream, walking it depth-first and copying each
 * file's bytes into its own entry. The caller owns the stream: it opens and closes it, and it
 * picks the offset that turns absolute paths into entry names. entryName gives the last path
 * segment, so "/a/Writer" gives "Writer".
 */
package io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/** Zip helpers of the backup. */
public final class ZipUtils {
    /** The last segment of a path: the entry name of the zipped folder. */
    public static String entryName(String path) {
        return new File(path).getName();
    }

    /** Adds the folder's content; entry names are the absolute paths less their first offset characters. */
    public static void addFolderToZip(ZipOutputStream out, File folder, int offset) throws IOException {
        // listFiles returns null when the folder is not a directory or cannot be read, and such a
        // folder adds nothing.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // With offset 3 and file "/a/Writer/n.md" the entry is "Writer/n.md"; an offset longer
            // than the path makes substring throw.
            String name = file.getAbsolutePath().substring(offset);
            if (file.isDirectory()) {
                // A trailing slash marks a directory entry in the zip format, so empty folders are
                // kept; the folder's children are then added recursively with the same offset.
                out.putNextEntry(new ZipEntry(name + "/"));
                addFolderToZip(out, file, offset);
            } else {
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(file)) {
                    IOUtils.copy(in, out);
                }
            }
            // Closes the current entry, folder or file, before the next putNextEntry.
            out.closeEntry();
        }
    }
}
