/*
 * Starts TaskService through Robolectric's ServiceController and checks how it handles its serial
 * ports, config files, text-to-speech, timers and the server. setUp makes a temp folder with a
 * FIFO for the card port and plain files for the other ports, and sets serialport.dir to it. It
 * then starts a ManagementServer on port 80, writes config.xml and config.json under /sdcard, and
 * records the listed broadcasts in order. Each test calls start, feeds input or serves files, then
 * awaits the effect while idling the main looper. tearDown destroys the service, stops the server
 * and removes what setUp created.
 */
package com.oblenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.oblenix.bassfunction.ConfigTaskManager;
import com.oblenix.bassfunction.Uplay;
import com.oblenix.db.service.AdsService;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.db.service.TerminalADService;
import com.oblenix.net.service.TaskService;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.utils.domain.Ads;
import com.oblenix.utils.domain.CheckRecrds;
import com.oblenix.utils.domain.Information;
import com.oblenix.utils.domain.SinglePages;
import com.oblenix.utils.domain.TerminalAD;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;

import server.ManagementServer;

/**
 * TaskService started as Android starts it (jobs 15-19, 21's photo upload), with the serial ports in a folder
 * (serialport.dir: ttyS2 a FIFO, ttyS1/ttyS3 plain files) and the management-server stand-in on
 * port 80, reached through the domain name of config.json ("http://localhost").
 */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {
    private static final String DIR = "/sdcard/";   // the resource dir_path
    /**
     * Date bounds: PAST marks a row as expired, and FUTURE keeps it current.
     */
    private static final String PAST = "2000-01-01", FUTURE = "2999-12-31";
    /**
     * PNG image bytes served for every head and ad image; the tests only write and download them.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final byte[] CC = {(byte) 0xAA, 0x03, 0x00, 0x00, (byte) 0xFE};  // the screens' partition buffer

    private Context context;
    private File tmp, dev, data;
    private ManagementServer server;
    private ServiceController<TaskService> service;
    /**
     * Filled in delivery order by the receiver registered in setUp; actions and cards read it.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Folders absent before setUp, kept in the order they are listed.
     */
    private final List<File> made = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        TaskService.queue = new LinkedList<>();          // as a new process has them
        // These static fields keep their values from earlier tests in the same JVM, so each test
        // sets them again.
        TaskService.Companion.setSpeeking(true);
        Uplay.Companion.setRemove(true);
        Uplay.Companion.setPlay(false);
        context = RuntimeEnvironment.getApplication();
        tmp = Files.createTempDirectory("taskservice").toFile();
        dev = new File(tmp, "dev");
        assertTrue(dev.mkdirs());
        // mkfifo makes ttyS2 a named pipe, so reads on it wait for the bytes a test writes; a
        // non-zero exit fails setup.
        assertEquals(0, new ProcessBuilder("mkfifo", new File(dev, "ttyS2").getPath()).start().waitFor());
        assertTrue(new File(dev, "ttyS1").createNewFile());
        assertTrue(new File(dev, "ttyS3").createNewFile());
        // Must be set before start, because the service's serial ports are taken from this folder.
        System.setProperty("serialport.dir", dev.getPath());
        data = new File(tmp, "data");
        // Files written under data are served, and posts land under tmp/uploads, which the upload
        // test reads back.
        server = new ManagementServer(data, new File(tmp, "uploads"), 80);
        server.start();

        // Only folders that did not exist are recorded, so tearDown leaves existing ones alone.
        for (String d : new String[]{"/sdcard", "/sdcard/log", DIR, DIR + "ConfigFile", DIR + "HeadImg", DIR + "StandbyImg", DIR + "TakePictures"}) {
            if (!new File(d).exists()) {
                made.add(new File(d));
            }
        }
        // The mac "TERMINAL 1" comes back from the preferences as "TERMINAL1". partitionRead 1
        // makes speak send a code to ttyS1. time 30 and Heartspeedtime 180 are the seconds used
        // when config.json is rejected.
        write(DIR + "ConfigFile/config.xml", "<Config><AppVersion>v</AppVersion><mac>TERMINAL 1</mac>"
                + "<domainName>http://localhost</domainName><isNewCpu>2</isNewCpu><clearPhotoDate>06/01 00:00:00</clearPhotoDate>"
                + "<reader>2</reader><time>30</time><Heartspeedtime>180</Heartspeedtime><partitionRead>1</partitionRead>"
                + "<ReadMode>0</ReadMode></Config>");
        // Waitingtime 5 and Heartspeedtime 600 become 5000 and 600000 ms, ReadMode 1 selects queue
        // reading, and Host supplies the domain name.
        write(DIR + "ConfigFile/config.json", q("{'State':'true','Obj':{'AreaName':'A','Heartspeedtime':'600',"
                + "'Host':'http://localhost','IsRead':'1','IsTouch':'0','BootList':[],'ReadList':[],'ReadMode':'1',"
                + "'ReadVolum':'8','SchLogo':'','SchName':'S','TerminalName':'T','UplayList':[],'WaitList':[],"
                + "'Waitingtime':'5'}}"));

        IntentFilter filter = new IntentFilter();
        // Only these actions are recorded; other broadcasts never reach the list.
        for (String a : new String[]{"action_readCard", "action_standBy", "clear_card_info", "action_get_info",
                "action_refresh_readCardAD", "action_refresh_notice"}) {
            filter.addAction(a);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test has already destroyed the service itself.
        if (service != null) {
            service.destroy();
        }
        server.stop();
        System.clearProperty("serialport.dir");
        // Deleted by name because ConfigFile may have existed before setUp and then is not in
        // made.
        new File(DIR + "ConfigFile/config.xml").delete();
        new File(DIR + "ConfigFile/config.json").delete();
        // Reverse order removes deeper folders before the ones that hold them.
        for (int i = made.size() - 1; i >= 0; i--) {
            Sdcard.delete(made.get(i));
        }
        Sdcard.delete(tmp);
    }

    // job 15
    @Test
    public void cardFrameOnTheCardPortIsBroadcastAsItsNumber() throws Exception {
        start();
        // Opening the FIFO for both read and write does not wait for the service's reader to open
        // it.
        try (RandomAccessFile port = new RandomAccessFile(new File(dev, "ttyS2"), "rw")) {
            port.write(frame("0001550001"));
        }
        await(() -> cards().equals(Collections.singletonList("0001550001")));
    }

    @Test
    public void framesSplitAcrossReadsAreJoinedBeforeDecoding() throws Exception {
        start();
        try (RandomAccessFile port = new RandomAccessFile(new File(dev, "ttyS2"), "rw")) {
            for (String card : new String[]{"0001550001", "0009876543"}) {
                byte[] f = frame(card);
                // Sends the first five bytes (the start byte and four digits); the other nine
                // follow after the pause.
                port.write(f, 0, 5);
                Thread.sleep(300);                        // so that the reader sees the halves apart
                port.write(f, 5, 9);
                // Each card is awaited before the next frame is sent, so the two frames never
                // share a read.
                await(() -> cards().contains(card));
            }
        }
        // Exactly two cards in order, so no half frame was decoded as a card of its own.
        assertEquals(Arrays.asList("0001550001", "0009876543"), cards());
    }

    // job 16: partitionRead 1 in config.xml sends the code in the buffer, then a newline
    @Test
    public void speakReachesTextToSpeechThenThePartitionPort() throws Exception {
        start();
        ShadowTextToSpeech tts = engineReady();
        // The code "7" ends up as the fourth byte, where CC has 0x00, with a newline after it. The
        // clone keeps CC unchanged whatever speak does with the array.
        TaskService.speak("Good morning", "7", CC.clone());
        assertEquals("Good morning", tts.getLastSpokenText());
        // ttyS1 is a plain file, so everything written to it accumulates there and can be read
        // back whole.
        await(() -> Arrays.equals(partitionPort(), new byte[]{(byte) 0xAA, 0x03, 0x00, 0x07, (byte) 0xFE, '\n'}));
    }

    @Test
    public void speakReturnsWhenTheEngineFailsToStart() throws Exception {
        start();
        // An engine that reports ERROR must not leave speak waiting.
        shadowOf(TaskService.Companion.getTts()).getOnInitListener().onInit(TextToSpeech.ERROR);
        // Runs on a daemon thread, so a hang shows up as a thread still alive after 2 s and does
        // not keep the JVM running.
        Thread speaker = new Thread(() -> TaskService.speak("Good morning", null, null));
        speaker.setDaemon(true);
        speaker.start();
        speaker.join(2000);
        assertFalse(speaker.isAlive());
    }

    // read mode 1 (config.json): the queue is spoken in order, the next entry only after onDone
    @Test
    public void readModeOneSpeaksTheQueueInOrderOneAtATime() throws Exception {
        start();
        ShadowTextToSpeech tts = engineReady();
        // An empty code sends nothing to the partition port, which is why only the entry for "two"
        // shows there.
        TaskService.queue.add(entry("one", "", ""));
        TaskService.queue.add(entry("two", "9", CC.clone()));
        TaskService.queue.add(entry("three", "", ""));
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the first entry, without failing, so the assertion below is the one
        // that reports a problem.
        while (tts.getSpokenTextList().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(1500);                               // more than a tick of QueueReadTask, no onDone yet
        assertEquals(Collections.singletonList("one"), tts.getSpokenTextList());
        // All three entries end up spoken, in queue order.
        await(() -> tts.getSpokenTextList().equals(Arrays.asList("one", "two", "three")));
        // Only "two" had a code, so the port holds exactly one command: 0x09 in the fourth byte,
        // then a newline.
        assertTrue(Arrays.equals(partitionPort(), new byte[]{(byte) 0xAA, 0x03, 0x00, 0x09, (byte) 0xFE, '\n'}));
    }

    // job 17: standbyTime 5 s (config.json Waitingtime) is reached on the first tick, 10 s on the second
    @Test
    public void standbyAfterTheStandbyTimeThenCardInfoCleared() throws Exception {
        start();
        // Waiting for the clear broadcast also covers the standby broadcast, which must come
        // first.
        await(() -> actions().contains("clear_card_info"));
        assertEquals(Arrays.asList("action_standBy", "clear_card_info"), actions());
        // and the service's own receiver takes the standby broadcast
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("action_standBy"))
                .contains(service.get().getBroadcastReceiver()));
    }

    @Test
    public void destroyClosesThePortsAndEndsTheStandbyCount() throws Exception {
        start();
        service.destroy();
        service = null;
        // /proc/self/fd lists this process's open descriptors; after destroy, none may still
        // resolve into the ports folder.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().startsWith(dev.getCanonicalPath()));
        }
        // Counts standby tick log lines; the count must not grow over 5.5 s, which is longer than
        // the 5 s standby time.
        long ticks = standbyTicks();
        Thread.sleep(5500);
        assertEquals(ticks, standbyTicks());
    }

    // job 18
    @Test
    public void firstFetchFillsEachEmptyTableAndDeletesExpiredRows() throws Exception {
        serveAll();
        // Expired rows in the card-ad, ad and notice tables; afterwards the served rows must be
        // there and these rows gone.
        new TerminalADService(context).insertTerminalAD(new TerminalAD("old", "5", PAST, PAST, "1", "1", "u", 2));
        new AdsService(context).save(new Ads(PAST, PAST, "1", "http://localhost/img/x.png", "old", "1", "1", "0", "0", "A"));
        new SinglePageService(context).save(new SinglePages("old", "x", PAST, PAST, "0"));
        start();
        // All effects are awaited together because the inserts and downloads finish on different
        // threads.
        await(() -> actions().containsAll(Arrays.asList("action_get_info", "action_refresh_readCardAD", "action_refresh_notice"))
                && new File(DIR + "HeadImg/h1.png").exists() && new File(DIR + "StandbyImg/s1.png").exists()
                && new AdsService(context).find("s1") != null
                && new TerminalADService(context).getAllADs().size() == 2);

        assertEquals(new TreeSet<>(Arrays.asList("0001550001", "0001550002")),
                new TreeSet<>(new PersonInfoService(context).selectPersonInfo().keySet()));
        List<String> business = new ArrayList<>();
        for (TerminalAD ad : new TerminalADService(context).getAllADs()) {
            business.add(ad.getGuid() + ":" + ad.getType());
        }
        Collections.sort(business);
        // The AndroidGetAdver files for 1 and 2 give b1 type 1 and b2 type 2.
        assertEquals(Arrays.asList("b1:1", "b2:2"), business);
        assertNull(new AdsService(context).find("old"));
        List<SinglePages> notices = new SinglePageService(context).findAll();
        assertEquals(1, notices.size());
        assertEquals("n1", notices.get(0).getId());
    }

    @Test
    public void firstFetchLeavesTablesThatHoldRows() throws Exception {
        serveAll();
        // A stored person and a current notice mean that those two tables must not be fetched
        // again.
        new PersonInfoService(context).save(Collections.singletonList(new Information("0000000009", "9", "Zed", "C",
                "null", "", "null", "1", "", "g9", "1", "", "", "", "", "1")));
        new SinglePageService(context).save(new SinglePages("kept", "y", PAST, FUTURE, "0"));
        start();
        // Waits for the fetches that do run, card ads and ads, before checking that the others did
        // not.
        await(() -> actions().contains("action_refresh_readCardAD") && new AdsService(context).find("s1") != null);

        assertEquals(Collections.singleton("0000000009"), new PersonInfoService(context).selectPersonInfo().keySet());
        assertEquals("kept", new SinglePageService(context).findAll().get(0).getId());
        // No person or notice broadcast is sent, because those fetches were skipped.
        assertFalse(actions().contains("action_get_info"));
        assertFalse(actions().contains("action_refresh_notice"));
    }

    // job 19: config.xml gives mac and partition mode, a valid config.json host, times and read mode
    @Test
    public void configFilesGiveThePreferences() throws Exception {
        start();
        SharePreferenceUtil sp = TaskService.Companion.getSp();
        // The space in config.xml's mac is removed.
        assertEquals("TERMINAL1", sp.getMac());
        // Host gets a trailing slash.
        assertEquals("http://localhost/", sp.getDomainName());
        // config.json seconds are stored as milliseconds: Waitingtime 5 gives 5000, and
        // Heartspeedtime 600 gives 600000.
        assertEquals(5000, sp.getStandbyTime());
        assertEquals(600000, sp.getHeartSpeedTime());
        assertEquals(1, sp.getReadMode());
        // partitionRead and isNewCpu come from config.xml.
        assertEquals(1, sp.getPartitionRead());
        assertEquals(2, sp.isNewCpu());
    }

    // a config.json that is rejected (State) or unreadable (a time not a number) is deleted, and
    // config.xml gives the settings, its read mode too
    @Test
    public void configXmlStandsInForABadConfigJson() throws Exception {
        File json = new File(DIR + "ConfigFile/config.json");
        String good = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
        String xml = new String(Files.readAllBytes(new File(DIR + "ConfigFile/config.xml").toPath()), StandardCharsets.UTF_8);
        // ReadMode 1 in config.xml lets the read-mode assertion show that the xml value was
        // applied.
        write(DIR + "ConfigFile/config.xml", xml.replace("<ReadMode>0", "<ReadMode>1"));
        // Two bad files are tried in turn: one with State false, and one whose Waitingtime is not
        // a number.
        for (String bad : new String[]{q("{'State':'false'}"), good.replace(q("'Waitingtime':'5'"), q("'Waitingtime':'x'"))}) {
            write(json.getPath(), bad);
            // Building the ConfigTaskManager applies the config files, as the assertions right
            // after show; destroy follows at once.
            new ConfigTaskManager(context).destroy();
            SharePreferenceUtil sp = SharePreferenceUtil.Companion.getInstance(context);
            // From config.xml: time 30 and Heartspeedtime 180 seconds become 30000 and 180000 ms.
            assertEquals(30000, sp.getStandbyTime());
            assertEquals(180000, sp.getHeartSpeedTime());
            assertEquals(1, sp.getReadMode());
            // The bad config.json is deleted, which is why each pass writes a new one.
            assertFalse(json.exists());
        }
    }

    // job 21: check records, then their photos, go up on the service's own timer threads
    @Test
    public void checkRecordsAndTheirPhotosAreUploadedThenCleared() throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The date folder is today's, taken from the same time stamp the records carry.
        File photo = new File(DIR + "TakePictures/" + now.substring(0, 10) + "/C1/Ann_20240506080000.jpg");
        // The photo's content is its own path, so the uploaded copy can be compared byte for byte.
        write(photo.getPath(), photo.getPath());
        CheckRecordsService records = new CheckRecordsService(context);
        // as the card screen saves them: not uploaded, no photo pending yet
        records.save(new CheckRecrds(null, "0001", now, "Ann", photo.getPath(), "C1", "0", "1"));
        records.save(new CheckRecrds(null, "0002", now, "Bob", "", "C1", "0", "1"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // with room: the photo folder stays
        // Reports plenty of free blocks for external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        start();
        // The photo file disappears once uploaded, and that upload comes after the records were
        // posted.
        await(() -> !photo.exists());
        records.deleteAllUploaded();   // the clear-records timer task

        String posted = new String(Files.readAllBytes(new File(tmp, "uploads/AndroidAddRecord.log").toPath()), StandardCharsets.UTF_8);
        // The posted body carries config.xml's mac without its space, plus both card numbers.
        assertTrue(posted, posted.contains("\"Mac\":\"TERMINAL1\"") && posted.contains("0001") && posted.contains("0002"));
        assertArrayEquals(photo.getPath().getBytes("UTF-8"),
                Files.readAllBytes(new File(tmp, "uploads/FileUpload/Ann_20240506080000.jpg").toPath()));
        // No record remains after deleteAllUploaded, so both records were marked uploaded.
        assertTrue(records.selectAllRecord().isEmpty());
    }

    /** Starts the service and waits until init() has run to its end (the standby counter logs). */
    private void start() throws Exception {
        service = Robolectric.buildService(TaskService.class).create().startCommand(0, 1);
        await(() -> ShadowLog.getLogsForTag("TaskService").stream().anyMatch(l -> l.msg.startsWith("待机")));
    }

    private static long standbyTicks() {
        // Each line with this prefix counts as one standby tick.
        return ShadowLog.getLogsForTag("TaskService").stream().filter(l -> l.msg.startsWith("待机====")).count();
    }

    /** The engine's onInit, as Android's TextToSpeech calls it once bound. */
    private static ShadowTextToSpeech engineReady() {
        ShadowTextToSpeech tts = shadowOf(TaskService.Companion.getTts());
        // SUCCESS is what lets speak and the queue reading go ahead in the tests above.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private void serveAll() throws Exception {
        String person = "{'CardNo':'%s','No':'1','Name':'%s','Depat':'C1','HeadImg':'%s','FName':'F',"
                + "'FHeadImg':'null','Type':'1','Birthday':'2015-01-01','guid':'%s','PersonType':'1','Aliases':'a',"
                + "'ClsAliases':'C-1','ClsGuid':'cls1','Code':'5','CardState':'1'}";
        // Two persons are served: Ann, with a head image at img/h1.png, and Bob, with none.
        write(data + "/AndroidGetAllPersonsJson.json", q("{'State':'true','PersonList':["
                + String.format(person, "0001550001", "Ann", "http://localhost/img/h1.png", "g1") + ","
                + String.format(person, "0001550002", "Bob", "null", "g2") + "],'TimeList':[]}"));
        // One template serves both card-ad lists, with dates from PAST to FUTURE so that neither
        // is expired.
        String ad = "{'State':'true','Obj':[{'duration':'5','guid':'%s','begTime':'" + PAST + "','endTime':'" + FUTURE
                + "','period':'1','status':'1','url':'http://localhost/img/%s.png'}]}";
        // The file names carry the ad type and 1, so b1 is served under type 1 and b2 under type
        // 2.
        write(data + "/AndroidGetAdver_1_1.json", q(String.format(ad, "b1", "b1")));
        write(data + "/AndroidGetAdver_2_1.json", q(String.format(ad, "b2", "b2")));
        write(data + "/AndroidGetAdvertise_1_1.json", q("{'State':'true','Obj':[{'BeginTime':'" + PAST
                + " 00:00:00','EndTime':'" + FUTURE + " 00:00:00','Name':'N','NeedTimes':'1','Status':'1','Type':'1',"
                + "'Url':'http://localhost/img/s1.png','guid':'s1','IsTop':'0','UserRoleType':'0'}]}"));
        write(data + "/AndroidGetWarm_1.json", q("{'State':'true','Obj':{'content':'Closed Friday','guid':'n1',"
                + "'begTime':'" + PAST + "','endTime':'" + FUTURE + "','roleType':'0'}}"));
        // Every image URL in the answers above has a file here, so each download finds one.
        for (String img : new String[]{"h1", "s1", "b1", "b2"}) {
            write(data + "/img/" + img + ".png", PNG);
        }
    }

    private static byte[] frame(String digits) {
        // 14 bytes: 0x02, ten ASCII digits at 1 to 10, then 0x0D, 0x0A and 0x03 at 11 to 13.
        // Digits past the tenth are dropped, and fewer than ten make arraycopy throw.
        byte[] f = new byte[14];
        f[0] = 0x02;
        System.arraycopy(digits.getBytes(StandardCharsets.US_ASCII), 0, f, 1, 10);
        f[11] = 0x0D;
        f[12] = 0x0A;
        f[13] = 0x03;
        return f;
    }

    private static Map<String, Object> entry(String words, String code, Object command) {
        // A queue entry as the tests build it; command is a byte array or a string, and the tests
        // use both.
        Map<String, Object> m = new HashMap<>();
        m.put("words", words);
        m.put("code", code);
        m.put("command", command);
        return m;
    }

    private byte[] partitionPort() throws Exception {
        // The whole content of ttyS1, which holds every partition command written so far.
        return Files.readAllBytes(new File(dev, "ttyS1").toPath());
    }

    private List<String> cards() {
        List<String> cards = new ArrayList<>();
        for (Intent i : broadcasts) {
            // Keeps only card broadcasts and takes their number from the "card" extra.
            if (i.getAction().equals("action_readCard")) {
                cards.add(i.getStringExtra("card"));
            }
        }
        return cards;
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent i : broadcasts) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /** Runs the main looper (broadcasts, TTS callbacks) until the condition holds; fails after 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper delivers pending broadcasts and TTS callbacks before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is always checked at least once; the test fails once 10 s have passed
            // without it holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String q(String json) {
        return json.replace('\'', '"');
    }

    private static void write(String path, Object content) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        // A byte array is written as is, and anything else is cast to String and written as UTF-8.
        // Parent folders are made first, and an existing file is replaced.
        Files.write(f.toPath(), content instanceof byte[] ? (byte[]) content
                : ((String) content).getBytes(StandardCharsets.UTF_8));
    }
}
