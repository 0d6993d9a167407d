/*
 * Drives USBBroadCast as the manifest registers it, calling onReceive directly with a mount or
 * removal intent whose data is a temporary folder's file URI. The fake ActivityManager's task list
 * decides where the paths go. Checks read either the last matching broadcast recorded by the
 * shadow application or the activities it was asked to start. The mount test expects top-level
 * files sorted into video, photo and music lists, each in name order, with other files and
 * subfolders left out.
 */
package com.oblenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oblenix.broadcast.USBBroadCast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 28: the manifest USB receiver sorts a mounted disk's files and reports a removal. */
@RunWith(RobolectricTestRunner.class)
public class UsbBroadCastTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Scans every broadcast sent so far and keeps the last one with the action, so a test that
     * sends several sees the newest. Returns null if none matched.
     */
    private Intent last(Application app, String action) {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    /** The receiver the manifest registers for the action (Robolectric's filters leave out the "file" scheme). */
    private static BroadcastReceiver receiver(Application app, String action) {
        // Asserts that the first receiver is USBBroadCast, so a changed manifest entry fails here
        // instead of some other receiver being called.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent(action));
        assertEquals(USBBroadCast.class, receivers.get(0).getClass());
        return receivers.get(0);
    }

    @Test
    public void mountedDiskIsSortedIntoVideosPhotosAndMusicAndRemovalIsPassedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File disk = tmp.newFolder("udisk");
        // The mixed cases and extensions show that matching by extension ignores case (P.JPG) and
        // that the text file is left out.
        for (String name : new String[] {"b.mp4", "a.avi", "P.JPG", "c.png", "song.mp3", "notes.txt"}) {
            new File(disk, name).createNewFile();
        }
        // The video in a subfolder is absent from the expected lists, so only the top level of the
        // disk is scanned.
        new File(disk, "sub").mkdir();
        new File(disk, "sub/d.mp4").createNewFile();
        // the app's own task is running
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, "com.oblenix.activity.ReadCardInfoThirdActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        receiver(app, Intent.ACTION_MEDIA_MOUNTED).onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(disk)));
        String d = disk.getPath() + "/";
        // Lists come in the order videos, photos, music. Each is sorted by plain string
        // comparison, which puts upper-case P.JPG before c.png.
        List<List<String>> expected = Arrays.asList(
                Arrays.asList(d + "a.avi", d + "b.mp4"), Arrays.asList(d + "P.JPG", d + "c.png"), Arrays.asList(d + "song.mp3"));
        assertEquals(expected, last(app, "android.intent.action.paths").getSerializableExtra("paths"));

        // Removal only has to send the usbremove broadcast; its extras are not checked.
        receiver(app, Intent.ACTION_MEDIA_REMOVED).onReceive(app, new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(disk)));
        assertNotNull(last(app, "android.intent.action.usbremove"));
    }

    @Test
    public void launcherIsStartedOnceAndOnlyWhenNoTaskIsTheApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two tasks from other packages and a third from the app itself; only the package of their
        // top and base activity differs.
        ActivityManager.RunningTaskInfo[] tasks = new ActivityManager.RunningTaskInfo[3];
        for (int i = 0; i < 3; i++) {
            tasks[i] = new ActivityManager.RunningTaskInfo();
            tasks[i].topActivity = tasks[i].baseActivity = new ComponentName(i < 2 ? "com.android.launcher" + i : app.getPackageName(), "A");
        }
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(tmp.newFolder("udisk")));
        // two other tasks: the app is started, once
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(tasks[0], tasks[1]));
        receiver(app, Intent.ACTION_MEDIA_MOUNTED).onReceive(app, mounted);
        // getNextStartedActivity removes what it returns, so the null on the next call shows that
        // no second activity was queued.
        assertNotNull(shadowOf(app).getNextStartedActivity().getSerializableExtra("paths"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // the app's task after another one: the paths go by broadcast alone
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(tasks[0], tasks[2]));
        // The same intent is reused. With the app's task second in the list, the receiver still
        // finds it, so every task is checked, not just the first.
        receiver(app, Intent.ACTION_MEDIA_MOUNTED).onReceive(app, mounted);
        assertNotNull(last(app, "android.intent.action.paths"));
        // This null also shows that the first part of the test left nothing queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
