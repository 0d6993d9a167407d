/*
 * Records the topmost folder that dir had to create on the way to a path. clean can then delete
 * exactly those trees and leave folders that already existed.
 */
package com.oblenix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Makes folders under /sdcard for a test and afterwards removes those it had to make. */
public class Sdcard {
    private final List<File> made = new ArrayList<>();

    public File dir(String path) {
        File dir = new File(path), top = null;
        // Climbs while the path is missing, so top ends as the highest missing ancestor, or null
        // when the path already exists. For example, for /sdcard/a/b with only /sdcard present,
        // top is /sdcard/a.
        for (File f = dir; f != null && !f.exists(); f = f.getParentFile()) {
            top = f;
        }
        if (top != null) {
            made.add(top);
            dir.mkdirs();
        }
        return dir;
    }

    public void clean() {
        for (File f : made) {
            delete(f);
        }
    }

    /**
     * Depth first: children go before the folder, because File.delete fails on a non-empty folder;
     * listFiles gives null for a plain file, which ends the recursion.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
