/*
 * Drives ReadCardInfoThirdActivity under Robolectric by broadcasting card reads, then checks what
 * the screen shows, what text-to-speech says, what bytes reach the door port and what the database
 * records. setUp puts in place the state that TaskService would provide: preferences, speech, a
 * door stream and an announcement configuration. It then saves five people and two read-card ads
 * before building the activity, so every test reads against the same data. The activity does its
 * work on other threads, so most checks poll with await, which runs the main looper between tries.
 * Where several reads must each be spoken, TaskService.speeks is set true again between them.
 */
package com.oblenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.Singletons;
import com.oblenix.bassfunction.ConfigTaskManager;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.db.service.TerminalADService;
import com.oblenix.db.service.TerminalADShowRecordService;
import com.oblenix.net.service.TaskService;
import com.oblenix.util.DataConstants;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.utils.domain.ConfigInfo;
import com.oblenix.utils.domain.Information;
import com.oblenix.utils.domain.ReadList;
import com.oblenix.utils.domain.TerminalAD;
import com.oblenix.utils.domain.UplayList;
import com.oblenix.view.CameraSurfacePreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** The main screen as the program builds it, with cards arriving as TaskService sends them. */
@RunWith(RobolectricTestRunner.class)
public class ReadCardInfoThirdActivityTest {
    private Context app;
    private ReadCardInfoThirdActivity activity;
    /**
     * Created here rather than by TaskService, so that its shadow can list every text the activity
     * speaks.
     */
    private TextToSpeech tts;
    /**
     * Takes the place of TaskService's door port, mOutputStream2, so every byte the activity
     * writes to open the door collects here; the known-card test reads the first one.
     */
    private ByteArrayOutputStream door = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        // Photos are written under this folder, in TakePictures/<date>/<class>, so the folder must
        // exist before any card is read.
        new File(app.getString(R.string.dir_path)).mkdirs();
        // no network: nothing here reaches a server
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // what TaskService sets up when it starts: preferences, speech, the door port
        TaskService.Companion.setSp(SharePreferenceUtil.Companion.getInstance(app));
        tts = new TextToSpeech(app, null);
        TaskService.Companion.setTts(tts);
        // Speech is marked ready and free; the tests set speeks back to true to stand for the end
        // of an announcement before the next read.
        TaskService.Companion.setSpeekReady(true);
        TaskService.speeks = true;
        TaskService.mOutputStream2 = door;
        // Announcements are on at volume 60, with two templates that both run from 00:00 to 23:59,
        // where %NAME% becomes the person's name; the tests expect the first on an ordinary read
        // and the second on a birthday.
        ConfigInfo config = new ConfigInfo();
        config.setRead("1");
        config.setReadVolum("60");
        config.setReadList(new ArrayList<>(Arrays.asList(
                new ReadList("2000-01-01 00:00", "%NAME%您好", "2000-01-01 23:59", "2"),
                new ReadList("2000-01-01 00:00", "%NAME%生日快乐", "2000-01-01 23:59", "4"))));
        UplayList uplay = new UplayList();
        uplay.setBackMusicVolum("50");
        config.setUplayLists(new ArrayList<>(Arrays.asList(uplay)));
        ConfigTaskManager.Companion.setInfo(config);
        Calendar today = Calendar.getInstance();
        Information birthdayChild = person("0001112223", "赵六", "1");
        // Calendar.MONTH counts from 0, hence the + 1: on 7 March this gives 2015/3/7 0:00:00 here
        // and 2015/3/7 for the next person, so both formats must count as a birthday today.
        birthdayChild.setBirthday("2015/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH) + " 0:00:00");
        Information plainBirthday = person("0003334445", "周八", "1");   // a date without a time part
        plainBirthday.setBirthday("2015/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH));
        Information whiteList = person("0002223334", "孙七", "1");
        // Person type 2 is greeted but gets no check record, as personTypes2And3GetNoCheckRecord
        // expects.
        whiteList.setPersonType("2");
        // Five people are saved: an ordinary card, a lost card (card state 0), two birthdays today
        // and the type-2 person.
        new PersonInfoService(app).save(Arrays.asList(
                person("0001234567", "张三", "1"), person("0007654321", "李四", "0"), birthdayChild, plainBirthday, whiteList));
        TerminalADService ads = new TerminalADService(app);
        // An am ad and a pm ad, valid from 2000 to 2999; the ad test expects only the one for the
        // current half of the day to be shown.
        ads.insertTerminalAD(new TerminalAD("am", "5", "2000-01-01", "2999-12-31", "1", "1", "file:///am.png", 2));
        ads.insertTerminalAD(new TerminalAD("pm", "5", "2000-01-01", "2999-12-31", "2", "1", "file:///pm.png", 2));
        // setup() creates, starts, resumes and shows the activity, so it is fully running before
        // any test sends a card.
        activity = Robolectric.buildActivity(ReadCardInfoThirdActivity.class).setup().get();
    }

    /**
     * Every person is in the same class with the same pick-up person, which the known-card test
     * expects to see on screen.
     */
    private static Information person(String cardNo, String name, String cardState) {
        return new Information(cardNo, "1", name, "大一班", "null", "王五", "null", "1", "null",
                "g" + cardNo, "0", "", "", "c1", "0", cardState);
    }

    /**
     * This is the same broadcast that scanGunBarcodeBecomesACardRead expects the activity itself
     * to send for a scanned code.
     */
    private void readCard(String card) {
        app.sendBroadcast(new Intent("action_readCard").putExtra("card", card));
    }

    /**
     * Polls up to 1500 times, idling the main looper and sleeping 20 ms each time, so about 30 s
     * at most; the last assertTrue fails the test if the condition is still false.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Every text handed to the TextToSpeech since the test began, in order.
     */
    private List<String> spoken() {
        ShadowTextToSpeech shadow = shadowOf(tts);
        return shadow.getSpokenTextList();
    }

    @Test
    public void knownCardShowsThePersonAnnouncesOpensAndSavesTheRecord() throws Exception {
        // Robolectric reports no camera until one is added, and it makes no real surface, so the
        // preview's surfaceCreated is called by hand.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraSurfacePreview preview = activity.getMCameraSurPreview();
        preview.surfaceCreated(preview.getHolder());
        // Rounded down to a whole second, since a file's modification time may be kept only to the
        // second. At 12 345 ms this gives 12 000, so a photo taken in that same second still
        // counts.
        long start = System.currentTimeMillis() / 1000 * 1000;
        readCard("0001234567");
        await(() -> spoken().contains("张三您好"));
        // the camera's frame is shown with its time, and the photo is written under TakePictures
        await(() -> activity.findViewById(R.id.cameraTimeLayout).getVisibility() == View.VISIBLE);
        // The folder is today's date, then the class. A photo's name starts with the person's name
        // and _ and ends with the card number and .jpg.
        File dir = new File(app.getString(R.string.dir_path) + "TakePictures/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/大一班");
        await(() -> {
            File[] photos = dir.listFiles((d, name) -> name.startsWith("张三_") && name.endsWith("0001234567.jpg"));
            return photos != null && Arrays.stream(photos).anyMatch(photo -> photo.lastModified() >= start);
        });
        // The screen shows the name after a leading space, and the pick-up person after the 接送人:
        // label.
        assertEquals(" 张三", text(R.id.childname));
        assertEquals("大一班", text(R.id.childdepart));
        assertEquals("接送人:王五", text(R.id.Fname));
        // The first byte written to the door port is expected to be 1.
        assertEquals(1, door.toByteArray()[0]);
        // The record is saved on another thread, so its count is polled rather than read once.
        CheckRecordsService records = new CheckRecordsService(app);
        await(() -> records.selectAllRecord().size() == 1);
        assertEquals("0001234567", records.selectAllRecord().get(0).getCardno());
    }

    @Test
    public void lostCardShowsTheLostScreenAndAnnouncesIt() throws Exception {
        readCard("0007654321");
        await(() -> activity.findViewById(R.id.noacceptImg).getVisibility() == View.VISIBLE);
        // The lost screen shows the number after the 卡号: label, and exactly one announcement is
        // made, the lost-card one.
        assertEquals("卡号: 0007654321", text(R.id.no_accept_no));
        assertEquals(Arrays.asList("挂失卡"), spoken());
    }

    @Test
    public void unknownCardShowsTheNumberAnnouncesItAndSoundsTheError() throws Exception {
        // Every media source the activity plays is collected here, so the error sound can be
        // counted.
        List<DataSource> sounds = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        readCard("0009999999");
        await(() -> spoken().contains("无效卡"));
        // The test expects the error sound to play only after the speech, and exactly once.
        TaskService.Companion.setSpeeking(true); // the announcement has ended
        await(() -> sounds.size() == 1);
        // The main card view is hidden, and the number is shown with no label, unlike on the
        // lost-card screen.
        assertEquals(View.GONE, activity.findViewById(R.id.mainView).getVisibility());
        assertEquals("0009999999", text(R.id.no_accept_nos));
    }

    @Test
    public void testCardShowsTheTestLayout() throws Exception {
        // This number belongs to none of the saved people; the test expects it to be taken as the
        // test card.
        readCard("0001550996");
        await(() -> activity.findViewById(R.id.testCard).getVisibility() == View.VISIBLE);
        assertEquals("0001550996", text(R.id.testNoNum));
        assertEquals(Arrays.asList("测试卡"), spoken());
    }

    @Test
    public void aCardReadAgainAndAgainIsAnnouncedOnlyTwice() throws Exception {
        // speeks is reset after each announcement so that the second read is not held back by the
        // first.
        readCard("0007654321");
        await(() -> spoken().size() == 1);
        TaskService.speeks = true; // the announcement has ended
        readCard("0007654321");
        await(() -> spoken().size() == 2);
        TaskService.speeks = true;
        // The third read of the same card is still counted, bringing sameCardNoCount to 3, but the
        // spoken list stays at two.
        readCard("0007654321");
        await(() -> activity.getSameCardNoCount() == 3);
        assertEquals(2, spoken().size());
    }

    @Test
    public void onItsDayTheBirthdayGreetingIsSpoken() throws Exception {
        // Both birthday formats must bring the birthday greeting rather than the ordinary one.
        readCard("0001112223");
        await(() -> spoken().contains("赵六生日快乐"));
        TaskService.speeks = true; // the announcement has ended
        readCard("0003334445");
        await(() -> spoken().contains("周八生日快乐"));
    }

    @Test
    public void aCardReadWithoutACameraPreviewBuildsOne() throws Exception {
        // With no preview, the card read must build a new one on the main thread; one idle of the
        // looper is enough, and the read still goes on to the greeting.
        activity.setMCameraSurPreview(null);
        readCard("0001234567");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getMCameraSurPreview() != null);
        await(() -> spoken().contains("张三您好"));
    }

    @Test
    public void aPickUpPersonWithoutAPhotoHasThePictureClearedOnTheMainThread() throws Exception {
        // The drawable is kept so the test can tell whether the picture changed, and when.
        ImageView pickUp = activity.findViewById(R.id.FheadPic);
        pickUp.setImageBitmap(Bitmap.createBitmap(144, 220, Bitmap.Config.ARGB_8888)); // the previous card's pick-up picture
        shadowOf(Looper.getMainLooper()).idle();
        Drawable shown = pickUp.getDrawable();
        readCard("0001234567"); // 张三's pick-up person 王五 has no photo URL
        // Main-looper tasks run one at a time, and only until the activity holds the card number,
        // so nothing that the worker posts later has run yet.
        while (!"0001234567".equals(activity.getCardNo())) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the receiver, which hands the card to the person worker
        }
        CheckRecordsService records = new CheckRecordsService(app);
        // Up to 500 waits of 20 ms, 10 s in all, during which the main looper is never idled.
        for (int i = 0; i < 500 && records.selectAllRecord().isEmpty(); i++) {
            Thread.sleep(20); // the main looper stays still while the worker saves the record and starts the loaders
        }
        Thread.sleep(200); // the loaders start right after the record
        assertSame(shown, pickUp.getDrawable()); // a view touched off the main thread can crash the app
        // Once the looper runs again, the posted change is made and the old picture is replaced.
        await(() -> pickUp.getDrawable() != shown);
    }

    @Test
    public void personTypes2And3GetNoCheckRecord() throws Exception {
        // The type-2 person is greeted first, so that read has been handled before the next card
        // comes in.
        readCard("0002223334");
        await(() -> spoken().contains("孙七您好"));
        readCard("0001234567");
        CheckRecordsService records = new CheckRecordsService(app);
        // Waits for the first record, then checks that it is the only one and that it belongs to
        // the second card.
        await(() -> records.selectAllRecord().size() > 0);
        assertEquals(1, records.selectAllRecord().size());
        assertEquals("0001234567", records.selectAllRecord().get(0).getCardno());
    }

    @Test
    public void theReadCardAdOfTheCurrentHalfDayIsShownAndRecorded() throws Exception {
        // Before noon counts as morning: at 11:59 the am ad is expected, and at 12:00 the pm one.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        TerminalADShowRecordService shows = new TerminalADShowRecordService(app);
        // Exactly one show record today for the current half's ad and none for the other, and its
        // URL is kept in the matching field.
        await(() -> shows.find(morning ? "am" : "pm", today, 0).size() == 1);
        assertEquals(0, shows.find(morning ? "pm" : "am", today, 0).size());
        assertEquals(morning ? "file:///am.png" : "file:///pm.png", morning ? activity.getAmADUrl() : activity.getPmADUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.readCardAD).getVisibility());
    }

    @Test
    public void scanGunBarcodeBecomesACardRead() {
        // Every key event below is marked as coming from an input device with the scan-gun name
        // that DataConstants gives.
        InputDevice scanner = ShadowInputDevice.makeInputDeviceNamed(DataConstants.INSTANCE.getCODE_DEVICE_NAME());
        KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        // The virtual keyboard map turns the text into the key events a keyboard would send, and
        // Enter is added after them to end the code.
        List<KeyEvent> keys = new ArrayList<>(Arrays.asList(map.getEvents("https//contact.example/ExampleQrCode0001".toCharArray())));
        keys.add(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        for (KeyEvent key : keys) {
            shadowOf(key).setDevice(scanner);
            activity.dispatchKeyEvent(key);
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked; the test expects the scanned text to be turned into
        // this card number.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("action_readCard", last.getAction());
        assertEquals("0001828775", last.getStringExtra("card"));
    }

    @Test
    public void clockShowsTimeDateAndLunarDate() throws Exception {
        // Waits for the clock's first update. The hour has two digits (09 at nine), and the date
        // is the month and day followed by the lunar date.
        await(() -> text(R.id.hourTxt).length() > 0);
        Calendar now = Calendar.getInstance();
        assertEquals(String.format("%02d", now.get(Calendar.HOUR_OF_DAY)), text(R.id.hourTxt));
        String date = (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日";
        assertTrue(text(R.id.dateTex), text(R.id.dateTex).startsWith(date + " 农历"));
    }
}
