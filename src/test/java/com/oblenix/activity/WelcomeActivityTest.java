/*
 * Tests the program's start and its recovery from a crash under Robolectric. The launcher test
 * opens the manifest's launcher activity, takes the started services in order and waits for the
 * countdown to open the main screen; another test destroys the welcome screen first and checks
 * that nothing opens. The crash tests call the default uncaught-exception handler directly and
 * check today's error log. Through assertRestarted, they then check that the process was killed
 * and that an alarm is set to open the welcome screen again.
 */
package com.oblenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.oblenix.net.service.TaskService;
import com.oblenix.other.service.PowerOnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Start of the program and its restart after a crash. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void launcherStartsTheServicesAndOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The tests need the manifest's application class, not a plain Application, to be the one
        // created for the run.
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

        // Services are taken in the order they were started: TaskService first, then
        // PowerOnService.
        assertEquals(TaskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(PowerOnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the countdown opens the main screen after about 5 s
        Intent next = null;
        // Up to 500 rounds of 20 ms, 10 s in all and twice the countdown, idling the looper each
        // time so its delayed steps run.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertEquals(ReadCardInfoThirdActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen finishes itself once it has opened the main screen.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void leavingBeforeTheCountdownEndsOpensNoMainScreen() throws Exception {
        // destroy() ends the activity at once, so its countdown must not open anything afterwards.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().destroy().get();
        for (int i = 0; i < 300; i++) {   // past the countdown's 5 s
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndTheAppRestartedByAlarm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The log folder under the program's data path is emptied, so only the files this test
        // makes are looked at.
        File logDir = new File(app.getString(R.string.dir_path), "log");
        logDir.mkdirs();
        for (File log : logDir.listFiles()) {
            log.delete();
        }
        // an earlier day's log, listed after some of today's logs without "_err"
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        new File(logDir, today + "-08_00_00.txt").createNewFile();
        new File(logDir, "19990101-08_00_00.txt").createNewFile();
        // Listing order is up to the file system, so further files of today (-08_00_01, -08_00_02
        // and so on) are made until the first entry listed is one of today's.
        for (int i = 1; !logDir.listFiles()[0].getName().contains(today); i++) {
            new File(logDir, today + "-08_00_0" + i + ".txt").createNewFile();
        }
        // nanoTime makes the message unique, so only a log written by this call can hold it.
        String message = "crash " + System.nanoTime();

        // The handler is called directly on this thread, so its work is done by the time the
        // checks below run.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(message));

        boolean logged = false;
        // Passes if any of today's files ending in _err.txt holds the message.
        for (File log : logDir.listFiles()) {
            logged |= log.getName().contains(today) && log.getName().endsWith("_err.txt")
                    && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(message);
        }
        assertTrue(logged);
        assertRestarted();
    }

    @Test
    public void aCrashWhoseLogCannotBeWrittenStillRestartsTheApp() throws Exception {
        File logDir = new File(RuntimeEnvironment.getApplication().getString(R.string.dir_path), "log");
        logDir.mkdirs();
        for (File log : logDir.listFiles()) {
            log.delete();
        }
        // The emptied folder is removed so that a plain file can take its name.
        logDir.delete();
        logDir.createNewFile();   // a file where the log folder should be: the log can't be opened
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
            assertRestarted();
        } finally {
            // Removed whatever happens, so later tests can make the folder again.
            logDir.delete();
        }
    }

    private static void assertRestarted() throws Exception {
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // the handler keeps the context it was first installed with
        Field context = MyExceptionHandler.class.getDeclaredField("mContext");
        context.setAccessible(true);
        // context.get(null) reads the static field; the next alarm on that context's alarm manager
        // must hold a PendingIntent that opens WelcomeActivity.
        AlarmManager alarms = (AlarmManager) ((Context) context.get(null)).getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }
}
