/*
 * Runs ReadCardInfoSecondActivity under Robolectric with a config.json and two people written to a
 * scratch sdcard. A TaskService is built only far enough to hold preferences, a byte buffer serves
 * as the confirmation port, and a shadowed speech engine is already initialised. Tests reach the
 * screen only through the broadcasts other components send: card reads, notices, standby, U-disk
 * paths and config. They then poll with await, which idles the main looper until the screen's
 * background work shows in views, spoken text, the database or the port bytes. tearDown resets the
 * static TaskService fields and the files, so each test starts from the same state.
 */
package com.oblenix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.oblenix.Sdcard;
import com.oblenix.Singletons;
import com.oblenix.db.service.AdsService;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.db.service.TerminalADService;
import com.oblenix.db.service.TerminalADShowRecordService;
import com.oblenix.net.service.TaskService;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.utils.domain.Ads;
import com.oblenix.utils.domain.CheckRecrds;
import com.oblenix.utils.domain.ConfigInfo;
import com.oblenix.utils.domain.Information;
import com.oblenix.utils.domain.SinglePages;
import com.oblenix.utils.domain.TerminalAD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The older screen ReadCardInfoSecondActivity (job 24), started from an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class ReadCardInfoSecondActivityTest {
    private static final String DIR = "/sdcard/";   // the resource dir_path
    /**
     * Date bounds that keep stored ads and notices valid whatever the run date.
     */
    private static final String PAST = "2000-01-01", FUTURE = "2999-12-31";
    /**
     * Spliced into each list entry of the config; the window runs from midnight to one second
     * before the next midnight.
     */
    private static final String ALL_DAY = "'beginTime':'2000/1/1 0:00:00','endTime':'2000/1/1 23:59:59'";

    /**
     * Creates the folders the tests need and removes them through clean() in tearDown.
     */
    private final Sdcard sdcard = new Sdcard();
    /**
     * Receives whatever the screen writes to TaskService.mOutputStream2, so the confirmation bytes
     * can be compared exactly.
     */
    private final ByteArrayOutputStream ttyS3 = new ByteArrayOutputStream();
    private Context context;
    private ShadowTextToSpeech tts;
    private ActivityController<ReadCardInfoSecondActivity> controller;
    private ReadCardInfoSecondActivity screen;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        context = RuntimeEnvironment.getApplication();
        sdcard.dir("/sdcard/log");                            // LogUtil's folder
        // The JSON is written with single quotes and then converted to double quotes, which keeps
        // it readable inside Java strings. The ReadList content holds the placeholders %NAME% and
        // %CLASS% that the announcement fills in.
        try (FileOutputStream out = new FileOutputStream(sdcard.dir(DIR + "ConfigFile") + "/config.json")) {
            out.write(("{'State':'true','Obj':{'AreaName':'A','Heartspeedtime':'600','Host':'http://localhost',"
                    + "'IsRead':'1','IsTouch':'0','BootList':[],'ReadList':[{" + ALL_DAY + ",'content':'%NAME% %CLASS% 早上好',"
                    + "'readType':'2'}],'ReadMode':'0','ReadVolum':'80','SchLogo':'','SchName':'S','TerminalName':'T',"
                    + "'UplayList':[{" + ALL_DAY + ",'backMusic':'0','backMusicUrl':'','backMusicVolum':'50',"
                    + "'displayEffect':'0','displayModel':'1','displayTimes':'5','movieVolum':'60'}],'WaitList':[],"
                    + "'Waitingtime':'60'}}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        // The first person has card state "1", the second "0", which the screen treats as a lost
        // card.
        new PersonInfoService(context).save(Arrays.asList(
                person("0001550001", "Ann", "1"), person("0001550002", "Bob", "0")));

        // What a started TaskService holds: its preferences (init), the confirmation port
        // (initSeriPort) and the speech engine (initTTS, then Android's onInit).
        TaskService service = Robolectric.buildService(TaskService.class).create().get();
        TaskService.Companion.setSp(SharePreferenceUtil.Companion.getInstance(context));
        // A static field, so tearDown must set it back to null.
        TaskService.mOutputStream2 = ttyS3;
        Method initTTS = TaskService.class.getDeclaredMethod("initTTS");
        initTTS.setAccessible(true);
        // initTTS is private and is called by reflection. The engine it creates is then fetched
        // from the companion, and its shadow fires onInit with SUCCESS by hand.
        initTTS.invoke(service);
        tts = shadowOf(TaskService.Companion.getTts());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // setup takes the activity through its start-up callbacks, so the screen is resumed before
        // any test broadcast is sent.
        controller = Robolectric.buildActivity(ReadCardInfoSecondActivity.class).setup();
        screen = controller.get();
        await(() -> screen.compareUplayTime());               // config.json read on the screen's pool
    }

    @After
    public void tearDown() {
        // Destroyed first, so the screen is gone before the static TaskService fields it uses are
        // reset.
        controller.destroy();
        TaskService.Companion.setTts(null);
        TaskService.Companion.setSpeekReady(false);
        // Static fields outlive the test, so each one is set back to the value the next setUp
        // starts from.
        TaskService.speeks = true;
        TaskService.isSpeek = false;
        TaskService.mOutputStream2 = null;
        new File(DIR + "ConfigFile/config.json").delete();
        sdcard.clean();
    }

    // job 24: a known card from the reader, broadcast as TaskService sends it
    @Test
    public void knownCardIsShownAnnouncedAndRecorded() {
        swipe("0001550001");
        await(() -> tts.getSpokenTextList().size() == 1);
        assertEquals("Annie 1-1 早上好", tts.getLastSpokenText());   // alias and class alias
        assertEquals(" Ann", text(R.id.childname));
        assertEquals("一年级一班", text(R.id.childdepart));
        assertEquals("接送人:Pat", text(R.id.Fname));
        assertEquals("0001550001", text(R.id.childcardno));
        // Exactly two bytes reach the port for one read, so any further write would fail this
        // check.
        assertArrayEquals(new byte[]{0x01, 0x0a}, ttyS3.toByteArray());   // read confirmed
        // The record is saved off the main thread, so it is polled instead of read once.
        await(() -> new CheckRecordsService(context).selectAllRecord().size() == 1);
        CheckRecrds record = new CheckRecordsService(context).selectAllRecord().get(0);
        assertEquals("0001550001", record.getCardno());
        assertEquals("Ann", record.getName());
    }

    // unknown, lost (CardState "0") and the test card: each its screen and its announcement
    @Test
    public void unknownLostAndTestCards() {
        // An unknown number is shown in yellow and announced; the lost card below is shown in red
        // with the refusal image.
        swipe("0009999999");
        await(() -> tts.getSpokenTextList().contains("无效卡"));
        assertEquals("卡号: 0009999999", text(R.id.no_accept_no));
        assertEquals(Color.YELLOW, ((TextView) screen.findViewById(R.id.no_accept_no)).getCurrentTextColor());

        swipe("0001550002");
        await(() -> tts.getSpokenTextList().contains("挂失卡"));
        // The view can change after the speech, so its text is polled as well.
        await(() -> text(R.id.no_accept_no).equals("卡号: 0001550002"));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.no_accept_no)).getCurrentTextColor());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noacceptImg).getVisibility());

        // The test card hides the refusal image, and none of the three cards in this test leaves a
        // check record, hence the empty table.
        swipe("0006028931");
        await(() -> tts.getSpokenTextList().contains("测试卡"));
        assertEquals("测试卡", text(R.id.Tname));
        assertEquals(View.GONE, screen.findViewById(R.id.noacceptImg).getVisibility());
        assertTrue(new CheckRecordsService(context).selectAllRecord().isEmpty());
    }

    // the same card again is announced once more; from the third swipe on it is not
    @Test
    public void repeatedCardIsAnnouncedOnceMoreThenNot() {
        swipe("0001550001");
        await(() -> tts.getSpokenTextList().size() == 1);
        swipe("0001550001");
        await(() -> tts.getSpokenTextList().size() == 2);
        // The clear_card_info broadcast does not reset the repeat rule, because the third swipe
        // below is still silent.
        context.sendBroadcast(new Intent("clear_card_info"));
        swipe("0001550001");
        await(() -> text(R.id.childname).equals(" Ann"));      // the third swipe handled
        // An unknown card after the silent swipe shows the engine still speaks, so the missing
        // third announcement comes from the repeat rule.
        swipe("0009999999");
        await(() -> tts.getSpokenTextList().contains("无效卡"));
        assertEquals(Arrays.asList("Annie 1-1 早上好", "Annie 1-1 早上好", "无效卡"), tts.getSpokenTextList());
    }

    // clock at start; notice, standby ads and U-disk playback on their broadcasts
    @Test
    public void clockNoticeStandbyAdsAndUdiskPlayback() {
        // The clock views are filled at start; only their shape is checked, since the time keeps
        // changing.
        await(() -> text(R.id.hourTxt).matches("\\d\\d") && text(R.id.dateTex).matches("\\d+月\\d+日.+"));

        new SinglePageService(context).save(new SinglePages("n1", "Closed Friday", PAST, FUTURE, "0"));
        context.sendBroadcast(new Intent("action_refresh_notice"));
        // The screen appends trailing spaces to the notice text.
        await(() -> text(R.id.TextViewNotice).equals("Closed Friday      "));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.TextViewNotice).getVisibility());

        // a business standby ad for every period, shown and its showing recorded
        new TerminalADService(context).insertTerminalAD(new TerminalAD("s1", "600", PAST, FUTURE, "7", "1",
                "file://" + DIR + "StandbyImg/s1.png", 1));
        // The ad's image file does not exist; the test needs only the showing recorded with type
        // "1" and the standby view up.
        context.sendBroadcast(new Intent("action_standBy"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        TerminalADShowRecordService shows = new TerminalADShowRecordService(context);
        await(() -> shows.find("s1", today, 0).size() == 1);
        assertEquals("1", shows.find("s1", today, 0).get(0).getType());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.standbyImage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ReadCardView).getVisibility());
        swipe("0001550001");                                     // a card read leaves the standby
        await(() -> tts.getSpokenTextList().size() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.standbyImage).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ReadCardView).getVisibility());

        // a U-disk's lists (videos, photos, music) as USBBroadCast sends them
        ArrayList<ArrayList<String>> paths = new ArrayList<>();
        paths.add(new ArrayList<>(Arrays.asList("/mnt/usbhost1/clip.mp4")));
        paths.add(new ArrayList<>());
        paths.add(new ArrayList<>());
        // The first list holds videos, so one path starts video playback, and the name shown is
        // the file name without its extension.
        context.sendBroadcast(new Intent("android.intent.action.paths").putExtra("paths", paths));
        await(() -> text(R.id.textView_name).equals("clip"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.playView).getVisibility());
        assertEquals("/mnt/usbhost1/clip.mp4", shadowOf((VideoView) screen.findViewById(R.id.myVideoView)).getVideoPath());
    }

    // an empty birthday is no birthday: the card is shown and announced
    @Test
    public void cardWithEmptyBirthdayIsShownAndAnnounced() {
        Information dan = person("0001550003", "Dan", "1");
        dan.setBirthday("");
        new PersonInfoService(context).save(Arrays.asList(dan));
        // Sent after saving, so the screen picks up the new person before the swipe.
        context.sendBroadcast(new Intent("action_get_info"));
        swipe("0001550003");
        await(() -> text(R.id.childname).equals(" Dan") && tts.getSpokenTextList().size() == 1);
    }

    // in the morning the card screen's ad is the morning one, and its showing is recorded
    @Test
    public void morningReadCardAdIsRecordedForItself() {
        TimeZone zone = TimeZone.getDefault();
        // Picks the offset that makes local time 09:xx: with UTC at 14, GMT-5 gives 9 o'clock.
        // Offsets range from GMT+9 (UTC midnight) down to GMT-14 (UTC 23:00).
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 9 - utcHour)));   // 09:xx here
        try {
            TerminalADService ads = new TerminalADService(context);
            // The two ads differ only in id, image and the fifth argument; only the morning one
            // may have its showing recorded.
            ads.insertTerminalAD(new TerminalAD("am", "5", PAST, FUTURE, "1", "1", "file://" + DIR + "am.png", 2));
            ads.insertTerminalAD(new TerminalAD("pm", "5", PAST, FUTURE, "2", "1", "file://" + DIR + "pm.png", 2));
            context.sendBroadcast(new Intent("action_refresh_readCardAD"));
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            TerminalADShowRecordService shows = new TerminalADShowRecordService(context);
            await(() -> shows.find("am", today, 0).size() == 1);
            assertTrue(shows.find("pm", today, 0).isEmpty());
        } finally {
            // Restored in finally because the default zone is JVM-wide and would skew later tests.
            TimeZone.setDefault(zone);
        }
    }

    // a school standby ad whose wait time is not a number ends the carousel after one pass,
    // instead of passes with no pause
    @Test
    public void schoolAdWithoutANumberWaitTimeEndsTheCarousel() throws Exception {
        // The third argument "x" is the wait time that cannot be read as a number; the later test
        // passes "5" in the same place.
        new AdsService(context).save(new Ads("2000-01-01 00:00:00", "2999-12-31 00:00:00", "x", "file://" + DIR + "a.png",
                "a1", "1", "1", "1", "0", "a1"));
        context.sendBroadcast(new Intent("action_standBy"));
        // screen.count reaching 1 and staying there for half a second shows the carousel stopped
        // after one pass instead of looping without a pause.
        await(() -> screen.count == 1);
        Thread.sleep(500);
        assertEquals(1, screen.count);
    }

    // started with a U-disk's photos before any config exists: the first photo is shown
    @Test
    public void intentPhotosPlayWithoutAConfig() {
        // The screen from setUp is destroyed and the config deleted, so the new screen starts from
        // an intent with no config present.
        controller.destroy();
        new File(DIR + "ConfigFile/config.json").delete();
        ArrayList<ArrayList<String>> paths = new ArrayList<>();
        paths.add(new ArrayList<>());
        // Only the photo list is filled, so the screen opens its photo view rather than video
        // playback.
        paths.add(new ArrayList<>(Arrays.asList("/mnt/usbhost1/p1.png")));
        paths.add(new ArrayList<>());
        controller = Robolectric.buildActivity(ReadCardInfoSecondActivity.class,
                new Intent(context, ReadCardInfoSecondActivity.class).putExtra("paths", paths)).setup();
        screen = controller.get();
        await(() -> screen.findViewById(R.id.imageView_openPhoto).getVisibility() == View.VISIBLE);
    }

    // standby with school ads sets up the configured waiting music; a second standby releases the
    // player of the first
    @Test
    public void waitingMusicSetUpAgainReleasesThePlayerBefore() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source reports a 60 s duration, so prepare succeeds without real media. The
        // create listener collects each MediaPlayer the screen builds, in order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // An empty music file in the folder the screen reads; the media info provider above makes
        // it playable.
        File music = new File(Environment.getExternalStorageDirectory(), "AnkeMusic/radish.mp3");
        music.getParentFile().mkdirs();
        music.createNewFile();
        Path config = new File(DIR + "ConfigFile/config.json").toPath();
        // Replaces the config's empty WaitList with one all-day entry. action_config makes the
        // screen reload it, and the private info field is polled by reflection until the list
        // holds that entry.
        Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8).replace("\"WaitList\":[]",
                ("'WaitList':[{" + ALL_DAY + ",'backMusic':'2','backMusicUrl':'','backMusicVolum':'50',"
                + "'displayEffect':'0'}]").replace('\'', '"')).getBytes(StandardCharsets.UTF_8));
        context.sendBroadcast(new Intent("action_config"));
        Field info = ReadCardInfoSecondActivity.class.getDeclaredField("info");
        info.setAccessible(true);
        await(() -> {
            try {
                return ((ConfigInfo) info.get(screen)).getWaitLists().size() == 1;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // A school ad with a numeric wait time of 5 keeps the standby running, so the waiting
        // music is set up.
        new AdsService(context).save(new Ads("2000-01-01 00:00:00", "2999-12-31 00:00:00", "5", "file://" + DIR + "a.png",
                "a1", "1", "1", "1", "0", "a1"));
        context.sendBroadcast(new Intent("action_standBy"));
        await(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        context.sendBroadcast(new Intent("action_standBy"));
        await(() -> players.size() == 2 && shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.STARTED);
        // END is the state after release, so the first player was released when the second one was
        // set up.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    private void swipe(String card) {
        // Sends the read as TaskService broadcasts it; handling is asynchronous, so tests wait on
        // its effects.
        context.sendBroadcast(new Intent("action_readCard").putExtra("card", card));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Builds one person with the given card, name and card state. Class name, alias, class alias
     * and guardian are the same for every person, and the card view assertions rely on them.
     */
    private static Information person(String card, String name, String cardState) {
        return new Information(card, "1", name, "一年级一班", "null", "Pat", "null", "1", "null", "g" + card,
                "0", "Annie", "1-1", "c1", "5", cardState);
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    private static void await(BooleanSupplier condition) {
        // Idles the looper before each check so posted UI work runs, and fails only after 5 s with
        // the condition still false. The 20 ms sleep lets background threads make progress between
        // polls.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
