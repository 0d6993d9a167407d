/*
 * Starts a ManagementServer on port 80 that serves files from data and keeps posted bodies and
 * status reports under uploads. It points the app at that server by setting mac M1 and the default
 * domain name in the preferences. Before the run it notes which /sdcard paths the app may create
 * are absent, and which folders on the way to ConfigFile it had to make. stop shuts the server and
 * deletes exactly those paths. serve feeds answers, uploaded reads what the app sent, and await
 * polls a condition the app's threads fulfil.
 */
package com.oblenix;

import static org.junit.Assert.fail;

import android.content.Context;

import com.oblenix.util.DataConstants;
import com.oblenix.util.SharePreferenceUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.ManagementServer;

/**
 * The management-server stand-in on port 80 with data files a test writes, the app's settings
 * pointing at it (default domain name, mac M1), and the files the tests leave under /sdcard
 * (removed after, where none were before).
 */
public class StandIn {
    static final String DIR = "/sdcard/";
    final File data, uploads;
    private final ManagementServer server;
    private File made;   // the first folder on the way to DIR + "ConfigFile" that this run made
    private final List<File> fresh = new ArrayList<>();   // what the tests' runs write, where nothing was before

    public StandIn(Context context, File tmp) throws Exception {
        SharePreferenceUtil sp = SharePreferenceUtil.Companion.getInstance(context);
        sp.setMac("M1");
        sp.setDomainName(DataConstants.INSTANCE.getDOMAINNAME());
        // Same climb as Sdcard.dir: made ends as the highest missing folder, for example /sdcard
        // when none existed, or null when ConfigFile was already there.
        for (File f = new File(DIR + "ConfigFile"); f != null && !f.exists(); f = f.getParentFile()) {
            made = f;
        }
        new File(DIR + "ConfigFile").mkdirs();
        // Checked before the server starts, so only paths absent now are deleted later, and
        // existing ones survive the test.
        for (String p : new String[]{DIR + "ConfigFile/config.json", DIR + "ConfigFile/configErr.json",
                DIR + "ConfigFile/config.xml", DIR + "HeadImg", DIR + "StandbyImg", DIR + "TakePictures", "/sdcard/log"}) {
            File f = new File(p);
            if (!f.exists()) {
                fresh.add(f);
            }
        }
        data = new File(tmp, "data");
        uploads = new File(tmp, "uploads");
        data.mkdirs();
        // The ManagementServer constructor is where a BindException surfaces, so bind retries
        // construction before start is called.
        server = bind(data, uploads);
        server.start();
    }

    /** Port 80 is shared with other test runs on this machine: wait up to 2 minutes for it. */
    private static ManagementServer bind(File data, File uploads) throws Exception {
        // Retries every 200 ms; once 120000 ms have passed, the next BindException is rethrown,
        // and any other exception propagates at once.
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(200)) {
            try {
                return new ManagementServer(data, uploads, 80);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /** Serves json (single quotes for double) as data file name. */
    void serve(String name, String json) throws Exception {
        // Replaces any earlier file of that name, so a test can change an answer between MyTask
        // runs.
        Files.write(new File(data, name).toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** What the server kept under uploads (a log of posted bodies or status reports), "" if none. */
    public String uploaded(String name) throws Exception {
        File f = new File(uploads, name);
        // Gives "" instead of failing when nothing has been posted yet, so await can keep polling.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    public void stop() {
        server.stop();
        for (File f : fresh) {
            delete(f);
        }
        // Deletes ConfigFile and then each parent, stopping at the first folder that is not empty
        // or once made itself is deleted. With made null, nothing is deleted. For example, with
        // made /sdcard it removes /sdcard/ConfigFile, then /sdcard.
        for (File f = new File(DIR + "ConfigFile"); made != null && f.delete() && !f.equals(made); f = f.getParentFile()) {
            // folders this run made, while empty
        }
    }

    /**
     * Recursive like Sdcard.delete: children go first, because File.delete fails on a non-empty
     * folder.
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

    /** Waits up to 10 s for the condition, which background threads of the app make true. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms and fails with the description after 10 s; an exception thrown by the
        // condition ends the wait at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
