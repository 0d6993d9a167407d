/*
 * Drives ReadCardInfoFourActivity under Robolectric through the broadcasts it handles: card reads,
 * notice refresh, standby and U-disk paths. Assertions cover its views, the spoken text, stored
 * check records, ad show records, the port stream and its background threads. setUp writes a
 * config whose read and play windows fall on 2015/1/1, a head photo file and two persons.
 * TaskService is never started; instead its statics (preferences, engine, ready flag, speeks, port
 * stream) are set directly, and tearDown clears them again. start builds the screen and waits
 * until compareUplayTime returns true, and every later check polls through await for about five
 * seconds.
 */
package com.oblenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.oblenix.activity.R;
import com.oblenix.activity.ReadCardInfoFourActivity;
import com.oblenix.db.service.AdsService;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.db.service.TerminalADService;
import com.oblenix.db.service.TerminalADShowRecordService;
import com.oblenix.net.service.TaskService;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.utils.domain.Ads;
import com.oblenix.utils.domain.Information;
import com.oblenix.utils.domain.SinglePages;
import com.oblenix.utils.domain.TerminalAD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The older screen ReadCardInfoFourActivity (job 25), started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class ReadCardInfoFourActivityTest {
    /**
     * Paths are built by concatenation, so the trailing slash is required.
     */
    private static final String DIR = "/sdcard/";   // the resource dir_path
    private final Sdcard sdcard = new Sdcard();
    /**
     * Collects what the screen writes to TaskService.mOutputStream2; a known card read leaves the
     * bytes 1 and 10.
     */
    private final ByteArrayOutputStream port3 = new ByteArrayOutputStream();
    private Application app;
    /**
     * A plain engine built in setUp, read back through shadowOf(tts).getLastSpokenText() after
     * each read.
     */
    private TextToSpeech tts;
    /**
     * Null when no screen is open; tests that destroy the screen themselves set it to null so
     * tearDown skips it.
     */
    private ActivityController<ReadCardInfoFourActivity> controller;
    private ReadCardInfoFourActivity screen;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        sdcard.dir(DIR + "ConfigFile");
        sdcard.dir(DIR + "HeadImg");
        sdcard.dir("/sdcard/log");   // the app's log (LogUtil)
        // The only ReadList entry has readType "2" and the template "%NAME%到了"; every person saved
        // here has type "0", so Ann is greeted with "Ann到了".
        Files.write(new File(DIR + "ConfigFile/config.json").toPath(), ("{'State':'true','Obj':{'AreaName':'A',"
                + "'Heartspeedtime':'600','Host':'http://localhost','IsRead':'1','IsTouch':'0','BootList':[],"
                + "'ReadList':[{'beginTime':'2015/1/1 0:00:00','content':'%NAME%到了','endTime':'2015/1/1 23:59:59','readType':'2'}],"
                + "'ReadMode':'0','ReadVolum':'80','SchLogo':'','SchName':'S','TerminalName':'T',"
                + "'UplayList':[{'backMusic':'0','backMusicUrl':'','backMusicVolum':'50','beginTime':'2015/1/1 0:00:00',"
                + "'displayEffect':'0','endTime':'2015/1/1 23:59:59','displayModel':'1','displayTimes':'5','movieVolum':'50'}],"
                + "'WaitList':[],'Waitingtime':'5'}}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // These bytes become HeadImg/ann.png, the file the screen is expected to show for Ann.
        Files.write(new File(DIR + "HeadImg/ann.png").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        // Ann's head URL ends in ann.png, and the known-card test expects the bitmap loaded from
        // DIR + "HeadImg/ann.png", so the file is matched by name. Bob has no head image and
        // CardState "0".
        new PersonInfoService(app).save(Arrays.asList(
                person("0001550001", "Ann", "http://localhost/img/ann.png", "1"),
                person("0001550002", "Bob", "null", "0")));
        // what TaskService leaves for the screens: sp (init), the engine (initTTS, onInit), port ttyS3
        TaskService.Companion.setSp(SharePreferenceUtil.Companion.getInstance(app));
        // The listener is null and the ready flag is set by hand, taking the place of onInit in
        // TaskService.
        tts = new TextToSpeech(app, null);
        TaskService.Companion.setTts(tts);
        TaskService.Companion.setSpeekReady(true);
        TaskService.speeks = true;
        TaskService.mOutputStream2 = port3;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // These statics outlive the test, so they are put back the way TaskService.onDestroy
        // leaves them and a later test starts clean.
        TaskService.Companion.setSpeekReady(false);   // as TaskService.onDestroy leaves them
        TaskService.Companion.setTts(null);
        TaskService.mOutputStream2 = null;
        new File(DIR + "ConfigFile/config.json").delete();
        new File(DIR + "HeadImg/ann.png").delete();
        sdcard.clean();
    }

    private static Information person(String card, String name, String head, String cardState) {
        // Person type "0" selects the readType "2" greeting; the slot after the name is the depart
        // that childdepart shows.
        return new Information(card, "1", name, "C1", head, "F", "null", "1", "null",
                "g-" + card, "0", "null", "null", "cls1", "0", cardState);
    }

    private void start() throws InterruptedException {
        controller = Robolectric.buildActivity(ReadCardInfoFourActivity.class).setup();
        screen = controller.get();
        // compareUplayTime is only true once config.json has been read and today's play window is
        // found.
        await(screen::compareUplayTime);   // config.json loaded
    }

    // job 25: a known card, as TaskService sends it
    @Test
    public void knownCardIsShownAnnouncedWithItsHeadPhotoAndRecorded() throws Exception {
        start();
        app.sendBroadcast(new Intent("action_readCard").putExtra("card", "0001550001"));
        // The announcement comes first, so once it is spoken the name, depart and card views are
        // already filled.
        await(() -> "Ann到了".equals(shadowOf(tts).getLastSpokenText()));
        assertEquals(" Ann", text(R.id.childname));
        assertEquals("C1", text(R.id.childdepart));
        assertEquals("0001550001", text(R.id.childcardno));
        await(() -> {
            Drawable head = ((ImageView) screen.findViewById(R.id.ChildheadPic)).getDrawable();
            // The shadow bitmap's description holds the path it was decoded from, which is how the
            // test knows the file came from HeadImg.
            return head instanceof BitmapDrawable
                    && shadowOf(((BitmapDrawable) head).getBitmap()).getDescription().contains(DIR + "HeadImg/ann.png");
        });
        // The record is saved apart from the announcement, so the test waits for it on its own.
        await(() -> new CheckRecordsService(app).selectAllRecord().size() == 1);
        assertEquals("Ann", new CheckRecordsService(app).selectAllRecord().get(0).getName());
        assertArrayEquals(new byte[] {1, 10}, port3.toByteArray());
    }

    @Test
    public void lostUnknownAndTestCards() throws Exception {
        start();
        app.sendBroadcast(new Intent("action_readCard").putExtra("card", "0001550002"));
        await(() -> "挂失卡".equals(shadowOf(tts).getLastSpokenText()));
        await(() -> "卡号: 0001550002".equals(text(R.id.no_accept_no)));

        // Nothing here reports the utterance as done, so speeks is set back by hand, or the next
        // card would not be announced.
        TaskService.speeks = true;   // as the engine's onDone sets it
        app.sendBroadcast(new Intent("action_readCard").putExtra("card", "0001550996"));
        await(() -> "无效卡".equals(shadowOf(tts).getLastSpokenText()));
        await(() -> "卡号: 0001550996".equals(text(R.id.no_accept_no)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noacceptImg).getVisibility());

        // No speeks reset comes before this read, yet the test card is announced anyway.
        app.sendBroadcast(new Intent("action_readCard").putExtra("card", "0006028931"));
        await(() -> "测试卡".equals(shadowOf(tts).getLastSpokenText()));
        assertEquals("测试卡", text(R.id.Tname));
        assertEquals(View.GONE, screen.findViewById(R.id.noacceptImg).getVisibility());
    }

    // a pause and resume (another window in front) leaves one registration, so a card is handled once
    @Test
    public void pauseAndResumeLeaveOneCardReceiver() throws Exception {
        start();
        // A pause and resume must unregister and register again rather than add a second receiver;
        // with two, one card would be handled twice.
        controller.pause().resume();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("action_readCard")).size());
    }

    // job 25: before noon the read-card ad recorded is the morning one, also when an afternoon one exists
    @Test
    public void beforeNoonTheMorningReadCardAdIsRecorded() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);   // a morning hour of the same day
        // When it is 12:00 or later the default zone moves 12 hours back, so it becomes morning on
        // the same day: 15:00 turns into 03:00. Before noon the zone stays as it is. The offset is
        // taken for the current instant only.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) - (hour < 12 ? 0 : 12 * 3600000), "am"));
        try {
            TerminalADService ads = new TerminalADService(app);
            ads.insertTerminalAD(new TerminalAD("am1", "600", "2000-01-01", "2999-12-31", "1", "1", "file:///nowhere/am.png", 2));
            // Both ads have region 2; am1 and pm1 differ only in guid, URL and the fifth argument,
            // and only am1 may be recorded.
            ads.insertTerminalAD(new TerminalAD("pm1", "600", "2000-01-01", "2999-12-31", "2", "1", "file:///nowhere/pm.png", 2));
            start();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // find takes guid, date and 0 and returns the show records; one record for am1 means
            // the morning ad was chosen at start.
            assertEquals(1, new TerminalADShowRecordService(app).find("am1", today, 0).size());
        } finally {
            // The real zone is always restored, even when an assertion fails, so other tests see
            // the real clock.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void clockNoticeStandbyAdsAndUdiskPlayback() throws Exception {
        SimpleDateFormat hh = new SimpleDateFormat("HH");
        String hour = hh.format(new Date());
        start();
        // The hour is read before and after start, so crossing an hour boundary during start-up
        // does not fail the check.
        assertTrue(text(R.id.hourTxt).equals(hour) || text(R.id.hourTxt).equals(hh.format(new Date())));

        new SinglePageService(app).save(new SinglePages("p1", "notice one", "2000-01-01", "2999-12-31", "0"));
        app.sendBroadcast(new Intent("action_refresh_notice"));
        // startsWith allows the view to add text after the notice content.
        await(() -> text(R.id.TextViewNotice).startsWith("notice one"));

        new TerminalADService(app).insertTerminalAD(
                new TerminalAD("ad1", "600", "2000-01-01", "2999-12-31", "7", "1", "file:///nowhere/ad1.png", 1));
        app.sendBroadcast(new Intent("action_standBy"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A show record for today is the sign that standby has displayed the business ad.
        await(() -> new TerminalADShowRecordService(app).find("ad1", today, 0).size() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.standbyImage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ReadCardView).getVisibility());

        // The video sits in the first of the three lists; the screen shows its file name without
        // the extension.
        ArrayList<ArrayList<String>> paths = new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList(
                "/mnt/usbhost1/clip.mp4")), new ArrayList<String>(), new ArrayList<String>()));
        app.sendBroadcast(new Intent("android.intent.action.paths").putExtra("paths", paths));
        await(() -> "clip".equals(text(R.id.textView_name)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.playView).getVisibility());
        assertEquals("/mnt/usbhost1/clip.mp4", shadowOf((VideoView) screen.findViewById(R.id.myVideoView)).getVideoPath());
    }

    // job 25: business ads gone at the next standby leave the ad thread waiting, not spinning
    @Test
    public void businessAdThreadWaitsWhenItsAdsAreGone() throws Exception {
        start();
        TerminalADService ads = new TerminalADService(app);
        // A duration of "1" lets the shown ad's second end quickly after it is deleted below.
        ads.insertTerminalAD(new TerminalAD("ad1", "1", "2000-01-01", "2999-12-31", "7", "1", "file:///nowhere/ad1.png", 1));
        app.sendBroadcast(new Intent("action_standBy"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        await(() -> new TerminalADShowRecordService(app).find("ad1", today, 0).size() == 1);
        ads.deleteBy("ad1");
        app.sendBroadcast(new Intent("action_standBy"));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);   // the shown ad's second is over
        int running = 0;
        // Takes five samples 50 ms apart and counts those where a thread inside
        // ShowBusinessThread.run is RUNNABLE; the thread is found by its stack because the test
        // has no reference to it.
        for (int n = 0; n < 5; n++, Thread.sleep(50)) {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (Arrays.toString(t.getValue()).contains("ShowBusinessThread.run") && t.getKey().getState() == Thread.State.RUNNABLE) {
                    running++;
                }
            }
        }
        // Fewer than five means the thread was seen waiting at least once instead of looping
        // without ads.
        assertTrue(running < 5);
    }

    // job 25: a birthday without a time (no space) is no birthday, and the card is shown and announced
    @Test
    public void cardWithABirthdayWithoutTimeIsShownAndAnnounced() throws Exception {
        // The birthday "2015/3/1" has no time part, so no birthday handling applies and the normal
        // greeting is expected.
        new PersonInfoService(app).save(Arrays.asList(new Information("0001550004", "1", "Dan", "C1", "null", "F",
                "null", "1", "2015/3/1", "g-0001550004", "0", "null", "null", "cls1", "0", "1")));
        start();
        app.sendBroadcast(new Intent("action_readCard").putExtra("card", "0001550004"));
        await(() -> "Dan到了".equals(shadowOf(tts).getLastSpokenText()) && " Dan".equals(text(R.id.childname)));
    }

    // job 25: the standby ads' three-minute countdown ends with the screen
    @Test
    public void adCountdownEndsWhenTheScreenIsDestroyed() throws Exception {
        new TerminalADService(app).insertTerminalAD(
                new TerminalAD("ad1", "600", "2000-01-01", "2999-12-31", "7", "1", "file:///nowhere/ad1.png", 1));
        start();
        app.sendBroadcast(new Intent("action_standBy"));
        await(() -> field("businessTask") != null);
        Thread countdown = (Thread) field("businessTask");
        controller.pause().stop().destroy();
        controller = null;
        // The thread gets up to 5 s to end after the screen is destroyed.
        countdown.join(5000);
        assertFalse(countdown.isAlive());
    }

    // job 25: a school standby ad is shown under a config with no waiting entries (WaitList empty)
    @Test
    public void schoolAdIsShownWithoutWaitingEntries() throws Exception {
        new AdsService(app).save(new Ads("2000-01-01 00:00:00", "2999-12-31 00:00:00", "5", "file://" + DIR + "a.png",
                "a1", "1", "1", "1", "0", "a1"));
        start();
        app.sendBroadcast(new Intent("action_standBy"));
        // Idles about a hundred times over roughly one second, so the screen's delayed messages
        // can show the ad.
        for (int n = 0; n < 100; n++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();   // the ad is shown (messages 9 and 14)
        }
        // count is the screen's own field; 1 means one school ad was shown, even though WaitList
        // is empty.
        assertEquals(1, field("count"));
    }

    // job 25: started with a U-disk's photos before any config exists, the first photo is shown
    @Test
    public void intentPhotosPlayWithoutAConfig() throws Exception {
        // With no config on disk, this checks that photo playback from the intent still works.
        new File(DIR + "ConfigFile/config.json").delete();
        ArrayList<ArrayList<String>> paths = new ArrayList<>(Arrays.asList(new ArrayList<String>(),
                new ArrayList<>(Arrays.asList("/mnt/usbhost1/p1.png")), new ArrayList<String>()));
        controller = Robolectric.buildActivity(ReadCardInfoFourActivity.class,
                new Intent(app, ReadCardInfoFourActivity.class).putExtra("paths", paths)).setup();
        screen = controller.get();
        await(() -> screen.findViewById(R.id.imageView_openPhoto).getVisibility() == View.VISIBLE);
    }

    private Object field(String name) {
        try {
            Field f = ReadCardInfoFourActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            // Wrapping the reflective exceptions lets lambdas given to await call field without
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until done holds, for at most about five seconds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms each gives about five seconds; the condition is checked before every
        // idle.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle and check after the loop, so a condition met in the final round still
        // passes; otherwise the test fails without a message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
