/*
 * A service that cannot be bound, since onBind returns null. Its checkU reads /proc/partitions
 * and, on the first line naming an "sd" partition, walks /mnt/usbhost1 recursively. searchFile
 * does that walk and logs each file whose name contains "usb"; it only logs and keeps no results
 * or state.
 */
package com.oblenix.media;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class MediaService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Reads /proc/partitions and runs searchFile once on the U-disk's mount point /mnt/usbhost1,
     * for the first line containing "sd", then stops reading.
     */
    public void checkU() {
        File sysfile = new File("/proc/partitions");
        if (sysfile.exists()) {
            FileReader fr;
            try {
                fr = new FileReader("/proc/partitions");
                BufferedReader buffr = new BufferedReader(fr);
                String line;
                while ((line = buffr.readLine()) != null) {
                    // A match counts only past the first character, since indexOf returns 0 for a
                    // line that starts with "sd".
                    if (line.indexOf("sd") > 0) {
                        this.searchFile("usb", new File("/mnt/usbhost1"));
                        System.out.println("Udisk insert---------------------------------->");
                        Log.d("Udisk", "Udisk insert---------->");
                        break;
                    }
                }
                buffr.close();
                fr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enters only readable subdirectories, with recursion as deep as the folder nesting. A file
     * matches when its name contains the keyword as given or fully upper-cased: with "usb",
     * myusb.txt and USB_LOG match but Usb.txt does not.
     */
    private void searchFile(String keyword, File folder) {
        System.out.println("searchFile start...");
        File[] subFolders = folder.listFiles();
        if (subFolders != null && subFolders.length > 0) {
            for (File f : subFolders) {
                if (f.isDirectory()) {
                    if (f.canRead()) {
                        this.searchFile(keyword, f);
                    }
                } else {
                    try {
                        // The single | evaluates both indexOf calls, giving the same result as ||.
                        if ((f.getName().indexOf(keyword) > -1)
                                | (f.getName().indexOf(keyword.toUpperCase()) > -1)) {
                            System.out.println("Udisk find:------------------------------>");
                            System.out.println(f.getPath());
                            System.out.println(f.getName());
                            Log.d("Udisk", f.getName());
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "find error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
