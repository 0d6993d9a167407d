/*
 * Robolectric tests of the power schedule: config.json on a fake /sdcard feeds PowerOnService, and
 * the weekly table feeds AutoBootUtil. The bytes last handed to the MCU are read back from
 * posix.powerOnOff. Each test writes the schedule relative to the current clock, so the expected
 * bytes are differences in hours and minutes rather than fixed times. Broadcasts are delivered by
 * idling the main looper, and started services are built by hand from the intents Robolectric
 * recorded.
 */
package com.oblenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.oblenix.db.service.WeekmissDao;
import com.oblenix.other.service.PowerOnService;
import com.oblenix.util.AutoBootUtil;
import com.veltetia.stdcall.Smdt_service;
import com.veltetia.stdcall.posix;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Jobs 26 and 27: the power schedule from config.json and from the weekly table, set on the MCU. */
@RunWith(RobolectricTestRunner.class)
public class PowerScheduleTest {
    private final Sdcard sdcard = new Sdcard();
    private File config;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        config = new File(sdcard.dir("/sdcard/ConfigFile"), "config.json");
        // Cleared before each test, so the array checked is the one this test caused.
        posix.powerOnOff = null;
        // the code reads the clock several times: keep clear of a minute's end
        while (Calendar.getInstance().get(Calendar.SECOND) > 50) {
            Thread.sleep(200);
        }
    }

    @After
    public void tearDown() {
        config.delete();
        sdcard.clean();
    }

    /** "H:mm" of the clock time this many minutes from now. */
    private static String at(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return c.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", c.get(Calendar.MINUTE));
    }

    private void writeBootList(String start, String end) throws Exception {
        writeBootList("{\"bootStart\":\"" + start + "\",\"bootEnd\":\"" + end + "\"}");
    }

    /**
     * An empty entries string gives "BootList":[].
     */
    private void writeBootList(String entries) throws Exception {
        try (FileWriter w = new FileWriter(config)) {
            w.write("{\"State\":\"true\",\"Obj\":{\"AreaName\":\"a\",\"Heartspeedtime\":\"30\","
                    + "\"Host\":\"http://localhost/\",\"IsRead\":\"1\",\"IsTouch\":\"0\","
                    + "\"BootList\":[" + entries + "]}}");
        }
    }

    /**
     * Returns the last matching broadcast, or null if none was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    // MCU arguments: hours and minutes from power-off to power-on, then from now to power-off, mode 3
    @Test
    public void powerOnServiceSetsTheMcuFromTheBootListOnCreateAndOnOnOffChange() throws Exception {
        // Power-on is 5 hours and power-off 2 hours from now: off in 2:00 and on 3:00 after that,
        // so {3, 0, 2, 0, 3}.
        writeBootList(at(5 * 60), at(2 * 60));
        ServiceController<PowerOnService> service = Robolectric.buildService(PowerOnService.class).create().startCommand(0, 1);
        assertArrayEquals(new byte[] {3, 0, 2, 0, 3}, posix.powerOnOff);

        // After config.json is rewritten, the on_off_change broadcast makes the running service
        // apply it: off in 1:00, on 0:30 later.
        writeBootList(at(90), at(60));
        app.sendBroadcast(new Intent("on_off_change"));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[] {0, 30, 1, 0, 3}, posix.powerOnOff);
        service.destroy();
    }

    @Test
    public void offWindowAcrossMidnightGivesThePowerOnAfterTheNextPowerOff() throws Exception {
        // now is inside the off window: the next off is tomorrow, 22 h away, and on comes 3 h after it
        writeBootList(at(60), at(-2 * 60));
        Robolectric.buildService(PowerOnService.class).create();
        assertArrayEquals(new byte[] {3, 0, 22, 0, 3}, posix.powerOnOff);
    }

    @Test
    public void emptyBootListGivesTheDefaultScheduleFrom2110To720() throws Exception {
        writeBootList("");
        Robolectric.buildService(PowerOnService.class).create();
        Calendar now = Calendar.getInstance();
        // Minutes until 21:10, kept in 0..1439 by adding 1440 before the modulo. At 22:00 that is
        // 1270 - 1320 + 1440 = 1390, or 23 h 10 min, while 21:10 to 7:20 gives the fixed 10, 10.
        int toOff = (21 * 60 + 10 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE) + 1440) % 1440;
        assertArrayEquals(new byte[] {10, 10, (byte) (toOff / 60), (byte) (toOff % 60), 3}, posix.powerOnOff);
    }

    @Test
    public void bootCompletedStartsSmdtServiceWhichCancelsTheMcuSchedule() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The recorded intent is resolved through the package manager to find which service it
        // starts.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Smdt_service.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        Robolectric.buildService(Smdt_service.class, started).create().startCommand(0, 1);
        // The cancelled schedule shows as mode 0 rather than 3, with 0, 4 in both time pairs.
        assertArrayEquals(new byte[] {0, 4, 0, 4, 0}, posix.powerOnOff);
    }

    @Test
    public void autobootWithoutSmdtOrWithPowerOnBeforeShutdownCancelsTheMcuSchedule() {
        for (String smdt : new String[] {null, "1"}) { // power-on 20 minutes before the shutdown tomorrow
            posix.powerOnOff = null;
            // start and stop are hours:minutes counted from midnight today, as the weekly test
            // shows: 30:20 and 30:40 are 6:20 and 6:40 tomorrow.
            app.sendBroadcast(new Intent("com.smdt.spot.autoboot").putExtra("smdt", smdt).putExtra("start", "30:20").putExtra("stop", "30:40"));
            shadowOf(Looper.getMainLooper()).idle();
            Robolectric.buildService(Smdt_service.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            assertArrayEquals(new byte[] {0, 4, 0, 4, 0}, posix.powerOnOff);
        }
        // Only the last response is checked: the run with smdt "1" is answered "fail".
        assertEquals("fail", lastBroadcast(Smdt_service.RESPONSE_ACTION).getStringExtra(Smdt_service.KEY_RESPONSE));
    }

    @Test
    public void weeklyScheduleTakesTheNextDaysWithEntriesAndReachesTheMcuThroughMyReceiver() {
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7; adding 5, taking mod 7 and adding 1 maps
        // Sunday to 7 and Monday to 1.
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday 1 .. Sunday 7
        new WeekmissDao(app).Deletetall();
        AutoBootUtil util = AutoBootUtil.getInstence(app);
        // For today 6, Saturday, (6 + 1) % 7 + 1 is 1, Monday, two days on; the +3 form gives four
        // days on in the same way.
        util.setData("" + ((today + 1) % 7 + 1), "8:00", "9:00");  // in two days
        util.setData("" + ((today + 3) % 7 + 1), "7:30", "12:00"); // in four days

        Intent autoboot = lastBroadcast("com.smdt.spot.autoboot");
        // Hours count from midnight today: 2 × 24 + 9 is 57, and 4 × 24 + 7:30 is 103:30.
        assertEquals("57:00", autoboot.getStringExtra("stop"));   // 9:00 two days on
        assertEquals("103:30", autoboot.getStringExtra("start")); // 7:30 four days on

        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        // Drains every recorded start and keeps the last one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started = i;
        }
        assertEquals(Smdt_service.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(Smdt_service.class, started).create().startCommand(0, 1);
        // Minutes from now to 57:00; power-on follows 103:30 - 57:00, that is 46:30, after the
        // power-off.
        int toOff = 57 * 60 - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        assertArrayEquals(new byte[] {46, 30, (byte) (toOff / 60), (byte) (toOff % 60), 3}, posix.powerOnOff);
        assertEquals("OK", lastBroadcast(Smdt_service.RESPONSE_ACTION).getStringExtra(Smdt_service.KEY_RESPONSE));
    }
}
