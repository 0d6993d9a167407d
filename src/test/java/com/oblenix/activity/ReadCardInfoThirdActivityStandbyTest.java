/*
 * Drives ReadCardInfoThirdActivity under Robolectric through standby business and school ads, the
 * notice line, the no-network overlay, U-disk playback and config changes. It checks views, the
 * music stream volume, database show records and uploads. Each test seeds the databases, image
 * files or a disk, then calls start to build the screen and wait for its playback lists. It then
 * fires the broadcasts the screen acts on and polls with await until the screen's threads and
 * main-looper work catch up. setUp resets the statics a previous screen leaves behind and installs
 * a default all-day config, and tearDown stops this screen's playback and executor, so no running
 * work passes between tests.
 */
package com.oblenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.oblenix.Sdcard;
import com.oblenix.Singletons;
import com.oblenix.StandIn;
import com.oblenix.bassfunction.ConfigTaskManager;
import com.oblenix.bassfunction.Uplay;
import com.oblenix.broadcast.USBBroadCast;
import com.oblenix.db.service.AdsService;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.db.service.TerminalADService;
import com.oblenix.db.service.TerminalADShowRecordService;
import com.oblenix.net.service.TaskService;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.utils.domain.Ads;
import com.oblenix.utils.domain.ConfigInfo;
import com.oblenix.utils.domain.SinglePages;
import com.oblenix.utils.domain.TerminalAD;
import com.oblenix.utils.domain.TerminalADShowRecord;
import com.oblenix.utils.domain.UplayList;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** The main screen's standby ads, notice, U-disk playback, no-network overlay and config change (jobs 9-13). */
@RunWith(RobolectricTestRunner.class)
public class ReadCardInfoThirdActivityStandbyTest {
    /**
     * Bytes written to every image and disk file the tests create, whatever the extension; the
     * .mp4 and .mp3 names hold these bytes too, since playback runs on Robolectric's shadow media
     * player.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
    /**
     * Holds the U-disk folder and the StandIn's folder; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Sdcard sdcard = new Sdcard();
    private Context app;
    private ReadCardInfoThirdActivity activity;

    @Before
    public void setUp() throws Exception {
        // Comes first, before the context, preferences or any service is fetched below.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        // The log and config directories exist before the screen starts.
        sdcard.dir("/sdcard/log");
        sdcard.dir("/sdcard/ConfigFile");
        // Every test starts offline; the tests that need the network turn it on themselves.
        network(false);
        // TaskService reads its preferences through this static, so it is set before any screen or
        // service starts.
        TaskService.Companion.setSp(SharePreferenceUtil.Companion.getInstance(app));
        TaskService.speeks = false;
        // statics the previous test's screen left behind
        ReadCardInfoThirdActivity.Companion.setStartBussiness(false);
        Uplay.Companion.setRemove(true);
        Uplay.Companion.setShared(false);
        Uplay.Companion.setPlay(false);
        Uplay.Companion.setUplayMediaPlay(null);
        // Default for every test: read volume 60 and one window from 0:00 to 23:59 in mode 1,
        // which plays the disk's videos and then its photos. Tests that need another mode or
        // volume replace it before start.
        ConfigTaskManager.Companion.setInfo(config("60", window(0, 0, 23, 59, "1")));
        // Every media source reports a duration of 3,600,000 ms, one hour, and no preparation
        // delay, so no video ends by itself within a test; the U-disk tests end a clip by calling
        // the completion listener directly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @After
    public void tearDown() {
        if (activity != null) {   // this screen's playback and ads stop before the next test's start
            activity.getUplay().UsbRemove();
            activity.setStartcalculate(false);
            activity.getExecutorService().shutdownNow();
        }
        // Runs after the screen's executor is shut down, so its tasks are no longer running when
        // the card files are cleared.
        sdcard.clean();
    }

    /** A U-play window (the server's "2000/1/1 H:mm:ss" form): fade-in effect 6, no built-in music, movie volume 80. */
    private static UplayList window(int h1, int m1, int h2, int m2, String mode) {
        // Only hours and minutes vary: window(0, 0, 23, 59, "1") gives "2000/1/1 0:00:00" to
        // "2000/1/1 23:59:00", and the tests treat such a window as holding the current clock, so
        // only the time of day is compared.
        return new UplayList("0", "", "50", String.format("2000/1/1 %d:%02d:00", h1, m1), "6",
                String.format("2000/1/1 %d:%02d:00", h2, m2), mode, "0", "80");
    }

    private static ConfigInfo config(String volume, UplayList... uplay) {
        // The config test reads these back: waiting time "45" becomes a standby time of 45000 ms,
        // heart speed "20" becomes 20000 ms, and the host gains a trailing slash as the domain
        // name.
        ConfigInfo config = new ConfigInfo();
        config.setReadVolum(volume);
        // The windows keep the given order, since the screen takes the mode of the first one the
        // clock is in.
        config.setUplayLists(new ArrayList<>(Arrays.asList(uplay)));
        config.setWaitLists(new ArrayList<>());
        config.setWaitingtime("45");
        config.setHeartspeedtime("20");
        config.setReadMode("1");
        config.setHost("http://localhost");
        return config;
    }

    private void start() throws Exception {
        // setup takes the screen through create, start and resume and makes it visible, so every
        // test acts on a running screen.
        activity = Robolectric.buildActivity(ReadCardInfoThirdActivity.class).setup().get();
        Field lists = Uplay.class.getDeclaredField("videoPaths");   // made by Uplay.initData on a thread of its own
        lists.setAccessible(true);
        // A disk mounted before these lists exist would race with that thread, so start returns
        // only once the field is set.
        await(() -> lists.get(activity.getUplay()) != null);
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network when up; no active network info at all when down.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** An ad image as the ad tasks download it. */
    private void standbyImg(String name) throws Exception {
        File file = new File(sdcard.dir("/sdcard/StandbyImg"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds, each idling the main looper so posted UI work runs and sleeping 20 ms
        // so background threads move on; that caps the sleeping at about 10 s.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition still false after the last round fails
        // here rather than at a later, less clear assertion.
        assertTrue(condition.call());
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The image view shows the picture the image loader made from uri. */
    private boolean shows(int id, String uri) {
        Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
        // A null drawable or any other drawable kind gives false; otherwise the bitmap must be one
        // the loader's memory cache holds for that uri, so the check passes only once the loader
        // has decoded this uri into the view.
        return d instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) d).getBitmap());
    }

    /** The ad window showStandByBusinessAD picks now: 1 morning peak, 2 evening peak, 3 other. */
    private static String adWindow() {
        // The clock as an HHmm number: 7:45 gives 745, inside 730 to 830, so "1"; 17:00 gives
        // 1700, so "2"; 9:00 gives 900, so "3". Both ends of each range count.
        int time = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
        return time >= 730 && time <= 830 ? "1" : time >= 1600 && time <= 1730 ? "2" : "3";
    }

    /** A disk as USBBroadCast reports it while the screen runs. */
    private void mount(File disk) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The screen stands as top and base activity of the only running task, as when it is in
        // front.
        task.topActivity = task.baseActivity = new ComponentName(app, ReadCardInfoThirdActivity.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // onReceive is called directly, so the mount is handled on the test thread at once rather
        // than through the broadcast queue; the intent's data is the disk folder.
        new USBBroadCast().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(disk)));
    }

    private File disk(String... names) throws Exception {
        // The folder name is fixed, so a test can make only one disk; every file holds the PNG
        // bytes.
        File disk = tmp.newFolder("udisk");
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(disk, name))) {
                out.write(PNG);
            }
        }
        return disk;
    }

    @Test
    public void standbyShowsTheBusinessAdsOfTheTimeOfDayAndRecordsThemAndACardReadLeavesIt() throws Exception {
        StandIn server = new StandIn(app, tmp.newFolder());
        network(true);
        // TaskService is created and given one start command, flags 0 and start id 1, before the
        // ads are seeded.
        ServiceController<TaskService> service = Robolectric.buildService(TaskService.class).create().startCommand(0, 1);
        // The finally block stops the service and the server even when an assertion fails, so
        // neither outlives this test.
        try {
            standbyBusinessAds(server);
        } finally {
            shadowOf(Looper.getMainLooper()).idle();   // the broadcasts still queued reach the running service
            service.destroy();
            server.stop();
        }
    }

    private void standbyBusinessAds(StandIn server) throws Exception {
        TerminalADService ads = new TerminalADService(app);
        // Period 4 is the ad for other times: the check below maps show type "3" to p4.
        for (String period : new String[]{"1", "2", "4"}) {   // morning peak, evening peak, other times
            ads.insertTerminalAD(new TerminalAD("p" + period, "1", "2000-01-01", "2999-12-31", period, "1",
                    "http://localhost/ads/p" + period + ".png", 1));
            standbyImg("p" + period + ".png");
        }
        // Read before start and compared with the clock again after the record, since the time may
        // pass a window edge in between; the record must match one of the two.
        String windowBefore = adWindow();
        network(false);   // an upload deletes the records it sends, so none runs before they are checked
        start();
        app.sendBroadcast(new Intent("action_standBy"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        TerminalADShowRecordService records = new TerminalADShowRecordService(app);
        List<String> guids = Arrays.asList("p1", "p2", "p4");
        // Only the ad of the current window is expected to show, found by whichever guid has a
        // record for today.
        await(() -> guids.stream().anyMatch(guid -> records.find(guid, today, 0).size() > 0));
        String shownAd = guids.stream().filter(guid -> records.find(guid, today, 0).size() > 0).findFirst().get();
        TerminalADShowRecord record = records.find(shownAd, today, 0).get(0);
        String window = record.getShowType();   // the time of day may cross a window's edge while the screen starts
        assertTrue(window.equals(windowBefore) || window.equals(adWindow()));
        // Show type "1" must have shown p1, "2" p2, and "3" p4.
        assertEquals(window.equals("3") ? "p4" : "p" + window, shownAd);
        assertEquals("1", record.getType());
        await(() -> shows(R.id.standbyImage, "file:///sdcard/StandbyImg/" + shownAd + ".png"));
        // Standby puts up the ad image and the float layout and hides the card view.
        assertEquals(View.VISIBLE, visibility(R.id.standbyImage));
        assertEquals(View.GONE, visibility(R.id.ReadCardView));
        assertEquals(View.VISIBLE, activity.getFloatLayout().getVisibility());
        // The other two ads must have no record today, so standby showed just the one ad of its
        // window.
        for (String other : guids) {
            assertEquals(other.equals(shownAd), records.find(other, today, 0).size() > 0);
        }

        // A card read takes the screen out of standby after a single idle of the main looper.
        app.sendBroadcast(new Intent("action_readCard").putExtra("card", "0009999999"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.ReadCardView));
        assertEquals(View.GONE, visibility(R.id.standbyImage));

        network(true);
        // Running the runnable directly starts the next round without waiting for its timer; the
        // network is back up so the round can send the records.
        activity.getBussinesstimeing().run();   // the standby ads' next round (every 180 s) sends the shows on
        // The upload under UploadADRecord.log must carry the shown ad's guid as an adGuid field in
        // its JSON text.
        await(() -> server.uploaded("UploadADRecord.log").contains("\"adGuid\":\"" + shownAd + "\""));
    }

    @Test
    public void theBusinessCarouselGoesOnWhenARefreshShortensTheAdList() throws Exception {
        TerminalADService ads = new TerminalADService(app);
        // Both ads use the all-day period, so both sit in the carousel whatever the time.
        for (String guid : new String[]{"a", "b"}) {   // period 7: all day
            ads.insertTerminalAD(new TerminalAD(guid, "1", "2000-01-01", "2999-12-31", "7", "1", "http://localhost/ads/" + guid + ".png", 1));
        }
        start();
        app.sendBroadcast(new Intent("action_standBy"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        TerminalADShowRecordService records = new TerminalADShowRecordService(app);
        // "a" shows first, so its first record exists before the list is cut.
        await(() -> records.find("a", today, 0).size() == 1);
        // The new list is a copy holding only the first entry, not a view of the old list.
        activity.setStandADs(new ArrayList<>(activity.getStandADs().subList(0, 1)));   // "b" gone while "a" shows
        // A second record for "a" means the carousel wrapped round the one-entry list and showed
        // it again instead of stopping.
        await(() -> records.find("a", today, 0).size() == 2);
    }

    @Test
    public void withoutBusinessAdsStandbyShowsTheSchoolAdsOfTheFirstLevelThatHasAnyOffPeak() throws Exception {
        AdsService school = new AdsService(app);
        // Both ads share the same dates and kind; only the top flag differs.
        for (String isTop : new String[]{"0", "1"}) {   // "1": the school's own top ads, before the rest
            school.save(new Ads("2000-01-01 00:00:00", "2999-12-31 00:00:00", "1", "http://localhost/ads/s" + isTop + ".png",
                    "s" + isTop, "1", "1", isTop, "3", "s" + isTop));
            standbyImg("s" + isTop + ".png");
        }
        start();
        app.sendBroadcast(new Intent("action_standBy"));
        // The branch follows the clock when the test runs: school ads show only in the other-times
        // window "3".
        if (adWindow().equals("3")) {
            await(() -> shows(R.id.standbyImage, "file:///sdcard/StandbyImg/s1.png"));
            // Only the top-level ad is loaded: the first level that has any off-peak ad wins and
            // the other level is left out.
            assertEquals(1, activity.getAdslist().size());
            app.sendBroadcast(new Intent("clear_wait_path"));   // an ad deleted by a server task
            shadowOf(Looper.getMainLooper()).idle();
            // The clear broadcast empties the loaded list.
            assertTrue(activity.getAdslist().isEmpty());
        } else {   // at the peaks only business ads show
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getAdslist().isEmpty());
        }
    }

    @Test
    public void refreshNoticeScrollsTheNoticesOfToday() throws Exception {
        SinglePageService pages = new SinglePageService(app);
        // n1 runs to 2999 and n0 ended in 2000, so only n1 is today's notice.
        pages.save(new SinglePages("n1", "明天停课", "2000-01-01", "2999-12-31", "0"));
        pages.save(new SinglePages("n0", "旧通知", "2000-01-01", "2000-12-31", "0"));
        start();
        app.sendBroadcast(new Intent("action_refresh_notice"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only n1's title appears, followed by the trailing spaces the screen adds to it.
        assertEquals("明天停课      ", text(R.id.TextViewNotice));
        assertEquals(View.VISIBLE, visibility(R.id.TextViewNotice));
    }

    @Test
    public void noNetworkOverlayFollowsTheNetworkOnEachBroadcast() throws Exception {
        start();
        // There is no network since setUp, so this broadcast puts the overlay up.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.getCenter_layout().getVisibility());
        network(true);
        // A different broadcast, sent after the network comes up, also reads the current state and
        // hides the overlay.
        app.sendBroadcast(new Intent("action_refresh_center_layout"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.getCenter_layout().getVisibility());
    }

    @Test
    public void uDiskPlaysVideosThenPhotosWithTheDiskMusicAndRemovalReturnsToStandby() throws Exception {
        start();
        // Two videos, two photos, one song and a text file the player leaves out.
        mount(disk("b.mp4", "a.avi", "P.JPG", "c.png", "song.mp3", "notes.txt"));
        VideoView video = activity.findViewById(R.id.myVideoView);
        // Videos go first in name order, so a.avi plays before b.mp4 whatever the extension.
        await(() -> "a".equals(text(R.id.textView_name)));
        assertEquals(View.VISIBLE, visibility(R.id.playView));
        assertEquals(View.GONE, visibility(R.id.standbyImage));
        assertTrue(shadowOf(video).getVideoPath().endsWith("/udisk/a.avi"));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The window's movie volume of 80 percent on a 15-step stream: 80 * 15 / 100 = 12.
        assertEquals(80 * 15 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));   // the window's movie volume
        app.sendBroadcast(new Intent("action_readCard").putExtra("card", "0009999999"));   // a card read interrupts it
        await(() -> activity.findViewById(R.id.ReadCardView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.playView));
        app.sendBroadcast(new Intent("action_visible_playview"));   // from TaskService's standby timer while it plays
        await(() -> activity.findViewById(R.id.playView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.ReadCardView));
        // Back in playback the stream is at the config's read volume of 60: 60 * 15 / 100 = 9.
        assertEquals(60 * 15 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));   // the read volume

        // The one-hour duration from setUp keeps a clip from ending by itself, so each completion
        // is fired here: first a to b, then b to the photos.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        await(() -> "b".equals(text(R.id.textView_name)));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Plain string order puts upper case first, 'P' before 'c'.
        await(() -> "P".equals(text(R.id.textView_name)));   // then the photos, "P.JPG" before "c.png"
        assertEquals(View.VISIBLE, visibility(R.id.imageView_openPhoto));
        Animation effect = activity.getUplay().getuplayAnim();
        assertTrue(effect instanceof AlphaAnimation && effect.hasStarted());   // display effect 6: fade in
        assertTrue(Uplay.Companion.getUplayMediaPlay().isPlaying());   // the disk's song under the photos

        // The removal names the temporary root, the disk folder's parent, not the disk itself.
        new USBBroadCast().onReceive(app, new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(tmp.getRoot())));
        await(() -> activity.findViewById(R.id.standbyImage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.playView));
        // Leaving playback clears the name label and stops the disk's song.
        assertEquals("", text(R.id.textView_name));
        assertFalse(Uplay.Companion.getUplayMediaPlay().isPlaying());
    }

    private static long threads(String name) {
        // Counts the live threads with exactly this name at the moment of the call.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).count();
    }

    @Test
    public void theSlideshowMakesNoThreadPerPhoto() throws Exception {
        start();
        mount(disk("p.png", "q.png"));
        await(() -> "p".equals(text(R.id.textView_name)));
        // Counted while the first photo shows and again at the second; an equal count means moving
        // on started no new thread by that name.
        long before = threads("playPhoto");
        await(() -> "q".equals(text(R.id.textView_name)));
        assertEquals(before, threads("playPhoto"));
    }

    @Test
    public void photosOnlyGoRoundWithoutGrowingTheStack() throws Exception {
        // Mode 4 plays photos only, so the two photos follow each other with no video between.
        ConfigTaskManager.Companion.setInfo(config("60", window(0, 0, 23, 59, "4")));
        start();
        mount(disk("p.png", "q.png"));
        await(() -> "q".equals(text(R.id.textView_name)));
        // No live thread's stack may hold onlyPlayPhoto more than once, so moving to the next
        // photo does not call it again from inside itself.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            assertTrue(Arrays.stream(stack).filter(f -> f.getMethodName().equals("onlyPlayPhoto")).count() <= 1);
        }
    }

    /** A window two hours from now, which the time is not in. */
    private static UplayList notNow(String mode) {
        // Two hours ahead, modulo 24: at 23:10 this gives 1, a window from 1:00 to 1:59 that the
        // current hour is never in.
        int h = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        return window(h, 0, h, 59, mode);
    }

    @Test
    public void thePlayModeIsThatOfTheFirstWindowTheTimeIsIn() throws Exception {
        // The first window is not current, the second is current with mode 4, the third current
        // with mode 3; mode 4 must win.
        ConfigTaskManager.Companion.setInfo(config("60", notNow("3"), window(0, 0, 23, 59, "4"), window(0, 0, 23, 59, "3")));
        start();
        mount(disk("a.mp4", "p.png"));
        await(() -> "p".equals(text(R.id.textView_name)));   // mode 4: photos only
        // No video path was ever set, so a.mp4 was skipped.
        assertEquals(null, shadowOf((VideoView) activity.findViewById(R.id.myVideoView)).getVideoPath());
    }

    @Test
    public void outsideAllPlayWindowsTheScreenStaysInStandby() throws Exception {
        // The only window is not current.
        ConfigTaskManager.Companion.setInfo(config("60", notNow("1")));
        start();
        mount(disk("a.mp4", "p.png"));
        // The toast the screen shows when the clock is outside every window.
        await(() -> "U播不在设置时段内，不播放".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> activity.findViewById(R.id.standbyImage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.playView));
        assertEquals("", text(R.id.textView_name));
    }

    @Test
    public void theReadVolumeIsSetWhenTheWindowsMusicVolumeIsAbove80() throws Exception {
        UplayList loud = window(0, 0, 23, 59, "1");
        // Music volume 90 is above 80, so the read volume of 100 applies: 100 * 15 / 100 = 15, the
        // whole stream.
        loud.setBackMusicVolum("90");
        ConfigTaskManager.Companion.setInfo(config("100", loud));
        start();
        assertEquals(15, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void configChangeAppliesTheNewSettingsVolumeAndPlayMode() throws Exception {
        // The screen starts with no settings until the broadcast below.
        ConfigTaskManager.Companion.setInfo(null);   // a terminal that has no config yet
        start();
        ConfigInfo config = config("100", window(0, 0, 23, 59, "1"));
        ConfigTaskManager.Companion.setInfo(config);   // as ConfigTask sets it before the broadcast
        app.sendBroadcast(new Intent("action_config"));
        SharePreferenceUtil sp = SharePreferenceUtil.Companion.getInstance(app);
        // Waits on the standby time, 45 * 1000 = 45000 ms, then checks the other settings the same
        // broadcast applies.
        await(() -> sp.getStandbyTime() == 45000);
        assertEquals(config, activity.getConfiginfo());
        assertEquals(20000, sp.getHeartSpeedTime());
        assertEquals(1, sp.getReadMode());
        assertEquals("http://localhost/", sp.getDomainName());
        assertEquals(15, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        mount(disk("a.mp4", "p.png"));
        await(() -> "a".equals(text(R.id.textView_name)));
        ConfigTaskManager.Companion.setInfo(config("100", window(0, 0, 23, 59, "4")));
        app.sendBroadcast(new Intent("action_config"));   // playback starts over in the new mode: photos only
        await(() -> "p".equals(text(R.id.textView_name)));
        // In photo-only mode the video view is hidden, not just idle.
        assertEquals(View.GONE, visibility(R.id.myVideoView));
    }
}
