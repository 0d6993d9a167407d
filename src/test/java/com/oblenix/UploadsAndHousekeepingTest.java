/*
 * Exercises the upload and cleanup jobs against a StandIn server rooted in a temporary folder.
 * Each test resets Singletons and builds the server and a CheckRecordsService in setUp. It then
 * drives one task or service directly and checks the database, the files under DIR or what the
 * server received. Record and ad uploads are pointed at an unreachable address to show that a
 * failure keeps the data, and log uploads are checked through InitLog's threads and the log
 * folder. Photo cleanup is checked on folders dated relative to today with day(), and the server
 * is stopped after every test.
 */
package com.oblenix;

import static com.oblenix.StandIn.DIR;
import static com.oblenix.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.oblenix.bassfunction.InitLog;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.TerminalADShowRecordService;
import com.oblenix.net.service.TaskService;
import com.oblenix.timer.task.CheckMemoryTask;
import com.oblenix.timer.task.ClearPhotosTask;
import com.oblenix.timer.task.SendRecordAndPicTask;
import com.oblenix.util.DataConstants;
import com.oblenix.util.LogUtil;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.utils.domain.CheckRecrds;
import com.oblenix.utils.domain.TerminalADShowRecord;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 21 and 22: uploads to the stand-in server, and the daily photo housekeeping (photo uploads: TaskServiceTest). */
@RunWith(RobolectricTestRunner.class)
public class UploadsAndHousekeepingTest {
    /**
     * Gives StandIn a fresh root for every test, and JUnit deletes it afterwards, so files
     * uploaded in one test never show up in the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private StandIn server;
    private CheckRecordsService records;
    /**
     * Timestamp string for the records' time fields, formatted once when the test instance is
     * created. A run that crosses midnight would date these records a day before day(0, 0).
     */
    private final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    @Before
    public void setUp() throws Exception {
        // Runs before the application and the services are fetched, so everything below is built
        // after the reset.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        server = new StandIn(app, tmp.getRoot());
        records = new CheckRecordsService(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates the file with its own path as UTF-8 content, making missing parent folders first;
     * the content only makes the file non-empty. The result of mkdirs is ignored, so a failure
     * shows up as an IOException from Files.write.
     */
    private static File file(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), path.getBytes("UTF-8"));
        return f;
    }

    /**
     * Returns a yyyy-MM-dd date counted from today, subtracting months first and then adding days.
     * On 31 March, day(1, 1) is 28 February (Calendar clamps the day) plus one, which is 1 March.
     */
    private static String day(int monthsBack, int daysOn) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsBack);
        c.add(Calendar.DATE, daysOn);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void recordsTheServerDidNotTakeAreKept() throws Exception {
        File photo = file(DIR + "TakePictures/" + day(0, 0) + "/C1/Ann_20240506080000.jpg");
        records.save(new CheckRecrds(null, "0001", now, "Ann", photo.getPath(), "C1", "0", "1"));
        SharePreferenceUtil.Companion.getInstance(app).setDomainName("http://localhost:1/");   // nothing listens there

        // Runs the upload on the test thread; the connection is refused, so the record must keep
        // isUpload "0".
        new SendRecordAndPicTask(app).run();
        // Deleting uploaded records right after the failed run shows the record was not marked
        // uploaded, because it and its photo both survive.
        records.deleteAllUploaded();

        assertEquals("0", records.selectAllRecord().get(0).isUpload());
        assertTrue(photo.exists());
    }

    @Test
    public void adShowRecordsAreUploadedOnTheBroadcast() throws Exception {
        TerminalADShowRecordService shows = new TerminalADShowRecordService(app);
        shows.insert(new TerminalADShowRecord(0, "stand1", now, "1", "1", 0));
        shows.insert(new TerminalADShowRecord(0, "card1", now, "2", "2", 0));
        // The service's private adRecordService field is polled by reflection until it is
        // non-null, so the broadcast is only sent once the service has got that far in its
        // start-up.
        ServiceController<TaskService> service = Robolectric.buildService(TaskService.class).create().startCommand(0, 1);
        try {
            Field started = TaskService.class.getDeclaredField("adRecordService");
            started.setAccessible(true);
            await("service init", () -> started.get(service.get()) != null);

            app.sendBroadcast(new Intent("action_uploadADRecord"));
            // Delivers the queued broadcast to the service's receiver on the paused main looper;
            // the following await then polls while the upload runs.
            shadowOf(Looper.getMainLooper()).idle();
            await("ad records posted", () -> shows.getAdRecords().isEmpty());

            // Reads the body the StandIn server stored under that name. Passing it as the
            // assertion message prints the body if either guid is missing.
            String posted = server.uploaded("UploadADRecord.log");
            assertTrue(posted, posted.contains("\"adGuid\":\"stand1\"") && posted.contains("\"adGuid\":\"card1\""));
            assertTrue(shows.find("stand1", day(0, 0), 0).isEmpty());      // standby records go once posted
            // getAdRecords is already empty while find still returns this row, so a posted
            // card-screen row is kept but no longer listed as pending.
            assertEquals(1, shows.find("card1", day(0, 0), 0).size());
        } finally {
            service.destroy();
        }
    }

    // the server unreachable: one try, no crash (its reply is logged), and the next broadcast posts them
    @Test
    public void aFailedAdRecordUploadIsTakenUpAgainOnTheNextBroadcast() throws Exception {
        TerminalADShowRecordService shows = new TerminalADShowRecordService(app);
        shows.insert(new TerminalADShowRecord(0, "card1", now, "2", "2", 0));
        ServiceController<TaskService> service = Robolectric.buildService(TaskService.class).create().startCommand(0, 1);
        try {
            Field started = TaskService.class.getDeclaredField("adRecordService");
            started.setAccessible(true);
            await("service init", () -> started.get(service.get()) != null);
            SharePreferenceUtil sp = SharePreferenceUtil.Companion.getInstance(app);
            sp.setDomainName("http://localhost:1/");
            app.sendBroadcast(new Intent("action_uploadADRecord"));
            shadowOf(Looper.getMainLooper()).idle();
            // Waits until the reply line has been logged once, proving one attempt. The 300 ms
            // sleep then gives any retry time to log a second URL line, which the next assertion
            // rules out.
            await("post tried", () -> posts("上传广告记录返回值") == 1);
            Thread.sleep(300);
            assertEquals(1, posts("上传广告记录的url"));

            // Restoring the configured domain lets the same receiver post the kept record on the
            // next broadcast.
            sp.setDomainName(DataConstants.INSTANCE.getDOMAINNAME());
            app.sendBroadcast(new Intent("action_uploadADRecord"));
            shadowOf(Looper.getMainLooper()).idle();
            await("ad records posted", () -> shows.getAdRecords().isEmpty());
        } finally {
            service.destroy();
        }
    }

    /**
     * Counts the lines logged under tag TaskService whose message starts with the given prefix.
     * ShadowLog keeps lines for the whole test, so the counts are cumulative.
     */
    private static long posts(String log) {
        return ShadowLog.getLogsForTag("TaskService").stream().filter(l -> l.msg.startsWith(log)).count();
    }

    // an uploader made after an earlier one is destroyed (the service restarted) keeps running
    @Test
    public void aNewLogUploaderRunsAfterAnOldOneIsDestroyed() throws Exception {
        SharePreferenceUtil sp = SharePreferenceUtil.Companion.getInstance(app);
        // Destroying a first InitLog sets up the earlier, stopped uploader before a new one is
        // built.
        new InitLog(sp, app).destroy();
        // Writes a log file, so an uploader running within upload hours has something to send, and
        // an empty folder proves it sent it.
        LogUtil.write2File("a line", app);
        // Counted before initLog, so the comparison measures only the threads that initLog starts.
        int before = logThreads();
        new InitLog(sp, app).initLog();
        // Gives the new thread time to show up in the stack dump or to finish its upload.
        Thread.sleep(500);
        // it waits for the upload hours, or within them has uploaded the log already
        assertTrue(logThreads() > before || new File("/sdcard/log").list().length == 0);
    }

    /**
     * Counts live threads whose stack holds a frame from one of InitLog's nested or anonymous
     * classes (names with '$'). The break makes each thread count once, however many such frames
     * it has.
     */
    private static int logThreads() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(InitLog.class.getName() + "$")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void logFilesAreUploaded() throws Exception {
        LogUtil.write2File("a line", app);
        // Listed before the upload, so each name can still be checked on the server after the
        // local file is deleted.
        File[] logs = new File("/sdcard/log").listFiles();
        assertTrue(logs.length > 0);

        // Called directly, the upload does not wait for any schedule. Each file must arrive under
        // FileLogUpload on the server and be removed locally.
        new InitLog(SharePreferenceUtil.Companion.getInstance(app), app).uploadLogFile(app);

        for (File log : logs) {
            assertTrue(new File(server.uploads, "FileLogUpload/" + log.getName()).exists());
            assertFalse(log.exists());
        }
    }

    @Test
    public void photoFoldersAMonthOldAndOlderRecordsAreCleared() throws Exception {
        // Taking getParentFile twice yields the dated folder rather than C1. day(1, 0) is exactly
        // one month back, the boundary that counts as old.
        File old = file(DIR + "TakePictures/" + day(1, 0) + "/C1/a.jpg").getParentFile().getParentFile();
        // One day younger than the boundary, so this folder must survive.
        File young = file(DIR + "TakePictures/" + day(1, 1) + "/C1/b.jpg").getParentFile().getParentFile();
        // A record three months old must be cleared along with the folders, while today's record
        // remains.
        records.save(new CheckRecrds(null, "0001", day(3, 0) + " 08:00:00", "Ann", "", "C1", "1", "0"));
        records.save(new CheckRecrds(null, "0002", now, "Bob", "", "C1", "1", "0"));

        new ClearPhotosTask(app, records).run();

        assertFalse(old.exists());
        assertTrue(young.exists());
        assertEquals(1, records.selectAllRecord().size());
        assertEquals("0002", records.selectAllRecord().get(0).getCardno());
    }

    @Test
    public void theOldestPhotoFolderGoesOnlyWhenSpaceIsLow() throws Exception {
        File older = file(DIR + "TakePictures/" + day(0, -2) + "/C1/a.jpg").getParentFile().getParentFile();
        File newer = file(DIR + "TakePictures/" + day(0, -1) + "/C1/b.jpg").getParentFile().getParentFile();
        // The mounted state makes external storage available to the task. registerStats sets the
        // block count, free blocks and available blocks for that path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(sd, 1000000, 1000000, 1000000);   // about 3.8 GB free

        // With plenty of space free, even the oldest folder is kept.
        new CheckMemoryTask(app).run();
        assertTrue(older.exists());

        ShadowStatFs.registerStats(sd, 1000000, 1000, 1000);         // about 4 MB free
        // With little space free, only the older of the two dated folders is removed.
        new CheckMemoryTask(app).run();
        assertFalse(older.exists());
        assertTrue(newer.exists());
    }
}
