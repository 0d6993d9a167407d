/*
 * Extracts a zip archive into a destination folder entry by entry, checking each entry's resolved
 * path against the destination before anything is written for it. Folders are created as needed,
 * files are copied through a 4096-byte buffer, and the archive is closed on every path out.
 */
package com.oblenix.other.service;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnpackZip {

    /**
     * Unpacks zipFile into destDir, keeping the folders inside the archive. An entry whose path
     * leads out of destDir is refused with an IOException.
     *
     * @param name    the archive's file name (for the log)
     * @param baseDir the download folder the archive came into
     */
    public static void upZipFile(String name, File zipFile, String destDir, String baseDir)
            throws IOException {
        Log.i("UnpackZip", "unzip " + name + " from " + baseDir + " to " + destDir);
        File dest = new File(destDir);
        // The trailing separator keeps a sibling folder such as out2 from passing the prefix test
        // meant for out.
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dest, entry.getName());
                // Canonical paths resolve .. and links, so an entry named ../x ends up outside
                // dest and throws; entries extracted before it stay on disk.
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // An archive may list a file without a separate entry for its folder, so the
                // parent folders are made here.
                target.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close();
                in.close();
            }
        } finally {
            zf.close();
        }
    }
}
