/*
 * Drives ReadCardInfoActivity under Robolectric by broadcasting the intents the screen listens for
 * (card reads, clear, standby) and checking its text views, the spoken text list, the stored check
 * records and the bytes written to the port stream. setUp writes a config.json whose read, play
 * and wait windows all fall on 2000/1/1. It saves three persons and then puts TaskService's static
 * fields (preferences, output stream, speech flags, engine) in the state they have once start-up
 * is done. The screen works on its own threads, so every check goes through await, which idles the
 * main looper and polls until the condition holds or 30 s pass. tearDown destroys any open screen
 * before it deletes the config and cleans the directories.
 */
package com.oblenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.oblenix.activity.R;
import com.oblenix.activity.ReadCardInfoActivity;
import com.oblenix.db.service.AdsService;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.db.service.TerminalADService;
import com.oblenix.net.service.TaskService;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.utils.domain.Ads;
import com.oblenix.utils.domain.CheckRecrds;
import com.oblenix.utils.domain.Information;
import com.oblenix.utils.domain.TerminalAD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Job 23: the older Java screen, started from an explicit intent, takes the card numbers that
 * TaskService broadcasts. There is no /dev/video0 here, so no camera photo is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCardInfoActivityTest {
    /**
     * Paths are built by plain concatenation, so the trailing slash is needed: DIR +
     * "ConfigFile/config.json" gives /sdcard/ConfigFile/config.json.
     */
    private static final String DIR = "/sdcard/";   // the resource dir_path
    /**
     * setUp makes its directories through this object, and tearDown's clean removes them again.
     */
    private final Sdcard sdcard = new Sdcard();
    /**
     * Gets whatever the screen writes through TaskService.mOutputStream2; one known card read must
     * leave exactly the two bytes 0x01 and '\n'.
     */
    private final ByteArrayOutputStream port3 = new ByteArrayOutputStream();
    private Application app;
    /**
     * Null until start or the photo test builds a screen, and set back to null by a test that
     * destroys its own screen, so tearDown never destroys one twice.
     */
    private ActivityController<ReadCardInfoActivity> screen;
    /**
     * The shadow's spoken list grows across the whole test, so the size checks in the tests count
     * every utterance so far, not only the last one.
     */
    private ShadowTextToSpeech tts;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        sdcard.dir("/sdcard/log");
        sdcard.dir(DIR + "ConfigFile");
        // The single quotes only keep the literal readable; replace turns them into JSON double
        // quotes before writing. readType picks the template by person type: Ann (type "1") is
        // greeted with "Ann good day", and Cid (type "0") gets "%NAME% of %CLASS% is in" with C1
        // filled in.
        Files.write(new File(DIR + "ConfigFile/config.json").toPath(), ("{'State':'true','Obj':{'AreaName':'A',"
                + "'Heartspeedtime':'600','Host':'http://localhost','IsRead':'1','IsTouch':'0','BootList':[],'ReadList':["
                + "{'beginTime':'2000/1/1 0:00:00','endTime':'2000/1/1 23:59:59','content':'%NAME% good day','readType':'1'},"
                + "{'beginTime':'2000/1/1 0:00:00','endTime':'2000/1/1 23:59:59','content':'%NAME% of %CLASS% is in','readType':'2'}],"
                + "'ReadMode':'0','ReadVolum':'80','SchLogo':'','SchName':'S','TerminalName':'T','UplayList':[{'backMusic':'0',"
                + "'backMusicUrl':'','backMusicVolum':'50','beginTime':'2000/1/1 0:00:00','endTime':'2000/1/1 23:59:00',"
                + "'displayEffect':'0','displayModel':'1','displayTimes':'1','movieVolum':'50'}],'WaitList':[],'Waitingtime':'30'}}")
                .replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // Ann is a valid card, Bob has CardState "0" (lost), and Cid has person type "0"; card
        // 0009999999 is never saved, so it reads as unknown.
        new PersonInfoService(app).save(Arrays.asList(person("0001550001", "Ann", "1", "1"),
                person("0001550002", "Bob", "1", "0"), person("0001550003", "Cid", "0", "1")));

        // TaskService as the program has it running: its preferences (init), the ttyS3 stream
        // (initSeriPort) and its speech engine (initTTS), which has reported success (onInit)
        TaskService service = Robolectric.buildService(TaskService.class).create().get();
        // Set before any screen starts, because the screen reads these statics directly rather
        // than through a running service.
        TaskService.Companion.setSp(SharePreferenceUtil.Companion.getInstance(app));
        TaskService.mOutputStream2 = port3;
        // Several tests wait for speeks to be true again before the next read, so it has to start
        // out true here.
        TaskService.speeks = true;
        TaskService.isSpeek = false;
        // initTTS is private, so it is called by reflection; it creates the engine that getTts
        // returns below.
        Method initTTS = TaskService.class.getDeclaredMethod("initTTS");
        initTTS.setAccessible(true);
        initTTS.invoke(service);
        tts = shadowOf(TaskService.Companion.getTts());
        // Reporting SUCCESS through the stored listener puts TaskService where a real engine
        // leaves it after it starts.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Running the full lifecycle order stops the screen's receivers and threads before the
            // files they read are deleted.
            screen.pause().stop().destroy();
        }
        new File(DIR + "ConfigFile/config.json").delete();
        sdcard.clean();
    }

    @Test
    public void knownCardIsShownAnnouncedAndRecorded() throws Exception {
        ReadCardInfoActivity a = start();
        swipe("0001550001");
        // The announcement and the saved record come from separate steps, so the test waits for
        // both before it asserts anything.
        await(() -> tts.getSpokenTextList().size() == 1 && records().size() == 1);

        assertEquals(Collections.singletonList("Ann good day"), tts.getSpokenTextList());
        assertEquals("Ann", text(a, R.id.Tname));
        // The screen adds a colon to the depart value, so "C1" is shown as "C1:".
        assertEquals("C1:", text(a, R.id.Tdepart));
        assertEquals(View.VISIBLE, a.findViewById(R.id.teacherCardLayout).getVisibility());
        CheckRecrds record = records().get(0);
        // The photo is empty because no camera device exists here, as the class comment says.
        assertEquals(Arrays.asList("0001550001", "Ann", "C1", ""),
                Arrays.asList(record.getCardno(), record.getName(), record.getDepart(), record.getPhoto()));
        assertArrayEquals(new byte[]{0x01, '\n'}, port3.toByteArray());   // CPU 2: the ttyS3 signal
    }

    // lost (CardState "0"), unknown and the screen's test card: own screen and words, no record
    @Test
    public void lostUnknownAndTestCardsGetTheirScreenAndWordsButNoRecord() throws Exception {
        ReadCardInfoActivity a = start();
        swipe("0001550002");
        // Waiting until speeks is true again means the next card's announcement cannot be dropped
        // because the engine is still busy.
        await(() -> tts.getSpokenTextList().size() == 1 && TaskService.speeks);
        assertEquals("卡号: 0001550002", text(a, R.id.no_accept_no));
        assertEquals(View.VISIBLE, a.findViewById(R.id.noacceptImg).getVisibility());

        swipe("0009999999");
        await(() -> tts.getSpokenTextList().size() == 2 && TaskService.speeks);
        assertEquals("卡号: 0009999999", text(a, R.id.no_accept_no));

        // The screen treats this number as its test card: it shows the name view, hides the reject
        // image and saves no record.
        swipe("0006028931");
        await(() -> tts.getSpokenTextList().size() == 3);
        assertEquals("测试卡", text(a, R.id.Tname));
        assertEquals(View.GONE, a.findViewById(R.id.noacceptImg).getVisibility());
        assertEquals(Arrays.asList("挂失卡", "无效卡", "测试卡"), tts.getSpokenTextList());
        assertTrue(records().isEmpty());
    }

    // the same card in a row: announced on the first two reads, silent from the third
    @Test
    public void sameCardIsAnnouncedOnItsFirstTwoReadsOnly() throws Exception {
        ReadCardInfoActivity a = start();
        for (int read = 1; read <= 3; read++) {
            // The expected spoken totals for reads 1, 2 and 3 are 1, 2 and 2, because the third
            // read of the same card is silent.
            int spoken = Math.min(read, 2);
            // Each read begins from a cleared screen, so the only thing that suppresses the third
            // announcement is the card repeating.
            app.sendBroadcast(new Intent("clear_card_info"));          // as TaskService does 10 s after a read
            idle();
            swipe("0001550003");
            // The child name view shows the name with a leading space.
            await(() -> " Cid".equals(text(a, R.id.childname)) && tts.getSpokenTextList().size() == spoken
                    && TaskService.speeks);
        }
        // The extra second gives a late third announcement time to appear, so the final list shows
        // silence rather than slowness.
        Thread.sleep(1000);
        idle();
        assertEquals(Arrays.asList("Cid of C1 is in", "Cid of C1 is in"), tts.getSpokenTextList());
        assertEquals("0001550003", text(a, R.id.childcardno));
    }

    // a birthday without a time (no space) is no birthday, and the card is shown and announced
    @Test
    public void cardWithABirthdayWithoutTimeIsShownAndAnnounced() throws Exception {
        // The ninth argument holds the birthday "2015/3/1", which has no space and so no time
        // part; the person must still get the normal greeting.
        new PersonInfoService(app).save(Collections.singletonList(new Information("0001550004", "1", "Dan", "C1",
                "null", "F", "null", "1", "2015/3/1", "g4", "1", "", "", "cls1", "0", "1")));
        ReadCardInfoActivity a = start();
        swipe("0001550004");
        await(() -> "Dan".equals(text(a, R.id.Tname)) && tts.getSpokenTextList().size() == 1);
        assertEquals("Dan good day", tts.getLastSpokenText());
    }

    // the standby ads' three-minute countdowns end with the screen
    @Test
    public void adCountdownEndsWhenTheScreenIsDestroyed() throws Exception {
        // A stored ad makes the standby broadcast start the countdown thread that the screen keeps
        // in businessTask.
        new TerminalADService(app).insertTerminalAD(new TerminalAD("s1", "600", "2000-01-01", "2999-12-31", "7", "1",
                "file:///sdcard/StandbyImg/s1.png", 1));
        start();
        app.sendBroadcast(new Intent("action_standBy"));
        await(() -> field("businessTask") != null);
        Thread countdown = (Thread) field("businessTask");
        screen.pause().stop().destroy();
        screen = null;
        // The thread gets at most 5 s to stop after destroy before the test treats it as still
        // running.
        countdown.join(5000);
        assertFalse(countdown.isAlive());
    }

    // started with a U-disk's photos before any config exists: the first photo is shown
    @Test
    public void intentPhotosPlayWithoutAConfig() throws Exception {
        // With the config deleted, this checks that photo playback does not depend on it.
        new File(DIR + "ConfigFile/config.json").delete();
        // The screen reads three lists and the photo sits in the second, so index 1 is where
        // photos go; the other two lists stay empty.
        ArrayList<ArrayList<String>> paths = new ArrayList<>();
        paths.add(new ArrayList<>());
        paths.add(new ArrayList<>(Arrays.asList("/mnt/usbhost1/p1.png")));
        paths.add(new ArrayList<>());
        screen = Robolectric.buildActivity(ReadCardInfoActivity.class,
                new Intent(app, ReadCardInfoActivity.class).putExtra("paths", paths)).setup();
        await(() -> screen.get().findViewById(R.id.imageView_openPhoto).getVisibility() == View.VISIBLE);
    }

    // standby with school ads sets up the configured waiting music; a second standby releases the
    // player of the first
    @Test
    public void waitingMusicSetUpAgainReleasesThePlayerBefore() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every source gets a 60000 ms duration, so the shadow player can be prepared and started
        // without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Collects each player as it is created; the test tells the first and second standby apart
        // by list position.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File music = new File(Environment.getExternalStorageDirectory(), "AnkeMusic/radish.mp3");
        music.getParentFile().mkdirs();
        // Created empty; the shadow player takes its duration from the provider above, not from
        // this file.
        music.createNewFile();
        Path config = new File(DIR + "ConfigFile/config.json").toPath();
        // Adds one WaitList entry for the whole day with backMusic "2", the waiting music this
        // test expects to be set up.
        Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8).replace("\"WaitList\":[]",
                "\"WaitList\":[{\"beginTime\":\"2000/1/1 0:00:00\",\"endTime\":\"2000/1/1 23:59:59\",\"backMusic\":\"2\","
                + "\"backMusicUrl\":\"\",\"backMusicVolum\":\"50\",\"displayEffect\":\"0\"}]").getBytes(StandardCharsets.UTF_8));
        // A school ad has to exist, because the waiting music is only set up for a standby with
        // school ads.
        new AdsService(app).save(new Ads("2000-01-01 00:00:00", "2999-12-31 00:00:00", "5", "file://" + DIR + "a.png",
                "a1", "1", "1", "1", "0", "a1"));
        start();
        app.sendBroadcast(new Intent("action_standBy"));
        await(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        app.sendBroadcast(new Intent("action_standBy"));
        await(() -> players.size() == 2 && shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.STARTED);
        // END is the shadow state after release, so the first player was released before or while
        // the second started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /** Starts the screen and waits for its start-up threads (init: audio and paths; initConfigData). */
    private ReadCardInfoActivity start() throws Exception {
        screen = Robolectric.buildActivity(ReadCardInfoActivity.class).setup();
        // Both fields are filled by start-up threads; calling into the screen before they are set
        // could run it without its config or paths.
        await(() -> field("info") != null && field("pathUtill") != null);
        return screen.get();
    }

    private Object field(String name) throws Exception {
        Field f = ReadCardInfoActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen.get());
    }

    /** A card read as TaskService broadcasts it. */
    private void swipe(String card) {
        app.sendBroadcast(new Intent("action_readCard").putExtra("card", card));
    }

    private List<CheckRecrds> records() {
        // A new service is made on each call, so every call reads the stored records again.
        return new CheckRecordsService(app).selectAllRecord();
    }

    private static String text(ReadCardInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Information person(String card, String name, String type, String state) {
        // type fills the person-type slot and state fills the card state, which decides whether a
        // card counts as lost ("0").
        return new Information(card, "1", name, "C1", "null", "F", "null", "1", "null", "g" + card,
                type, "", "", "cls1", "0", state);
    }

    private static void idle() {
        // Runs every message already queued on the main looper, including those posted from the
        // screen's threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Checks the deadline only after a failed check, so a condition that is already true
        // returns at once even with no time left.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
