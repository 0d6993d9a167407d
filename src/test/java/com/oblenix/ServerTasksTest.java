/*
 * Drives MyTask against a local ManagementServer started by StandIn. Each test writes JSON answer
 * files, serves a GetTasks list and runs one MyTask pass. It then waits for the effects the app
 * produces on its own threads: database rows, files under /sdcard, broadcasts, a started activity,
 * and status lines the server logs in UpdateStatus.log. setUp resets the singletons before
 * building StandIn, so the preferences point at that server with mac M1. tearDown stops the server
 * and deletes the /sdcard paths StandIn found absent.
 */
package com.oblenix;

import static com.oblenix.StandIn.DIR;
import static com.oblenix.StandIn.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.oblenix.db.service.AdsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.db.service.TerminalADService;
import com.oblenix.net.service.DownLoadFile;
import com.oblenix.timer.task.ATimerTaskFace;
import com.oblenix.timer.task.MyTask;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.utils.domain.Information;
import com.oblenix.utils.domain.TerminalAD;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 20: MyTask (as the timer runs it) takes GetTasks from the stand-in server and runs each task by Type. */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {
    /**
     * With Type 1000 and Function 1, this PrtGuid makes the task fetch the whole person list,
     * while a concrete guid such as g2 fetches that one person.
     */
    private static final String ALL = "00000000-0000-0000-0000-000000000000";
    /**
     * Holds StandIn's data and uploads folders, and JUnit removes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        server = new StandIn(app, tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Serves the tasks ("Type,Function,PrtGuid,guid[,CreateTime]" each) and runs MyTask once. */
    private void runTasks(String... tasks) throws Exception {
        StringBuilder obj = new StringBuilder();
        for (String t : tasks) {
            // The default CreateTime is appended after the task's own fields. A task that already
            // has a fifth field keeps it as f[4], so "9000,1,v1,t7,2024-04-05 07:00:00" keeps the
            // April time.
            String[] f = (t + ",2024-05-06 07:00:00").split(",");
            // One object per task, in single quotes that serve turns into double quotes, with
            // commas only between objects.
            obj.append(obj.length() == 0 ? "" : ",").append("{'CreateTime':'").append(f[4]).append("','Function':'").append(f[1])
                    .append("','PrtGuid':'").append(f[2]).append("','guid':'").append(f[3]).append("','Type':'").append(f[0]).append("'}");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        server.serve("GetTasks.json", "{'State':'true','Timestamp':'" + now + "','Obj':[" + obj + "]}");
        // run is called once on the test thread, and the work it starts reports its status from
        // the app's threads, so every result is awaited.
        new MyTask(app).run();
    }

    private void awaitStatus(String task, String status) throws Exception {
        // Matches a whole "M1,task,status" line in the status log, so t1 does not match t10 and
        // status 3 does not match 30.
        await(task + " status " + status, () -> server.uploaded("UpdateStatus.log").contains("M1," + task + "," + status + "\n"));
    }

    private void awaitBroadcast(String action) throws Exception {
        await(action, () -> {
            // Copies the recorded intents first, so the loop works on a fixed list while the app's
            // threads keep broadcasting.
            for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                if (action.equals(i.getAction())) {
                    return true;
                }
            }
            return false;
        });
    }

    private void image(String path) throws Exception {
        File f = new File(server.data, path);
        f.getParentFile().mkdirs();
        // A 4x4 RGB PNG goes into the server's data folder at the path the tests' image URLs name,
        // so its download succeeds.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", f);
    }

    /**
     * Builds one PersonList entry in single quotes; head is the HeadImg URL, or "null" for a
     * person without an image.
     */
    private static String person(String card, String name, String guid, String head) {
        return "{'CardNo':'" + card + "','No':'1','Name':'" + name + "','Depat':'C1','HeadImg':'" + head + "','FName':'F',"
                + "'FHeadImg':'null','Type':'1','Birthday':'2015-01-01','guid':'" + guid + "','PersonType':'1','Aliases':'a',"
                + "'ClsAliases':'C-1','ClsGuid':'cls1','Code':'5','CardState':'1'}";
    }

    @Test
    public void personTasksLoadAllPersonsThenAddAndDeleteSingleOnes() throws Exception {
        PersonInfoService persons = new PersonInfoService(app);
        server.serve("AndroidGetAllPersonsJson.json", "{'State':'true','PersonList':["
                + person("0001", "Ann", "g1", "http://server.example/img/a.png") + "],'TimeList':[]}");
        image("img/a.png");
        runTasks("1000,1," + ALL + ",t1");
        await("all persons", () -> persons.selectPersonInfo().containsKey("0001"));
        // The head image is saved under HeadImg with the URL's file name.
        await("head image", () -> new File(DIR + "HeadImg/a.png").exists());
        awaitStatus("t1", "3");

        // The single-person answer file carries the task's PrtGuid g2 in its name.
        server.serve("GetSinglePerson_g2.json", "{'State':'true','PersonList':[" + person("0002", "Bob", "g2", "null") + "]}");
        runTasks("1000,1,g2,t2");
        await("single person added", () -> persons.selectPersonInfo().containsKey("0002"));
        // Function 2 with the same Type deletes the person whose guid is g1, which is card 0001
        // from the first load.
        runTasks("1000,2,g1,t3");
        await("single person deleted", () -> !persons.selectPersonInfo().containsKey("0001"));
        awaitStatus("t2", "3");
        awaitStatus("t3", "3");
    }

    @Test
    public void configTaskWritesConfigJsonAndAnnouncesIt() throws Exception {
        // Kept in single quotes so that the same string, with its quotes swapped, is also the
        // expected content of config.json.
        String config = "{'State':'true','Obj':{'AreaName':'A','Heartspeedtime':'60','Host':'http://server.example','IsRead':'1',"
                + "'IsTouch':'0','BootList':[{'bootEnd':'22:00','bootStart':'06:00'}],'ReadList':[],'ReadMode':'0',"
                + "'ReadVolum':'8','SchLogo':'l.png','SchName':'S','TerminalName':'T','UplayList':[],'WaitList':[],"
                + "'Waitingtime':'30'}}";
        server.serve("GetConfigInfo.json", config);
        runTasks("3000,1,c1,t4");
        awaitStatus("t4", "3");
        // The task stores the served body unchanged, so the file equals the served JSON with
        // double quotes.
        assertEquals(config.replace('\'', '"'), new String(Files.readAllBytes(new File(DIR + "ConfigFile/config.json").toPath()), "UTF-8"));
        awaitBroadcast("action_config");
        awaitBroadcast("on_off_change");
    }

    @Test
    public void noticeTaskStoresTheNotice() throws Exception {
        // The far endTime keeps the notice current, and the file name carries the PrtGuid n1.
        server.serve("GetDlSinglePages_n1.json", "{'State':'true','Obj':{'content':'Closed Friday','guid':'n1',"
                + "'begTime':'2024-05-01','endTime':'2999-05-31','roleType':'0'}}");
        runTasks("4001,1,n1,t5");
        awaitBroadcast("action_refresh_notice");
        // get(0) relies on the notice table starting empty in this test.
        assertEquals("Closed Friday", new SinglePageService(app).findAll().get(0).getContent());
        awaitStatus("t5", "3");
    }

    @Test
    public void schoolAdTaskStoresTheAdAndItsImage() throws Exception {
        // The file name carries 1 and the task's PrtGuid s1.
        server.serve("GetAds_1_s1.json", "{'State':'true','Obj':[{'BeginTime':'2024-01-01 00:00:00','EndTime':'2999-01-01 00:00:00',"
                + "'Name':'N','NeedTimes':'2','Status':'1','Type':'1','Url':'http://server.example/img/s.png','guid':'s1',"
                + "'IsTop':'0','UserRoleType':'3'}]}");
        image("img/s.png");
        runTasks("7000,1,s1,t6");
        awaitStatus("t6", "3");
        assertEquals("http://server.example/img/s.png", new AdsService(app).find("s1").getFile());
        // The ad image lands in StandbyImg under the URL's file name.
        assertTrue(new File(DIR + "StandbyImg/s.png").exists());
    }

    @Test
    public void businessAdTasksStoreStandbyAndCardAds() throws Exception {
        // The guid appears twice in the template: once as the ad guid and once as its image name.
        String ad = "{'State':'true','Obj':[{'duration':'5','guid':'%s','begTime':'2024-01-01','endTime':'2999-12-31',"
                + "'period':'3','status':'1','url':'http://server.example/img/%s.png'}]}";
        server.serve("GetBusinessAds_1_p1.json", String.format(ad, "b1", "b1"));
        server.serve("GetBusinessAds_2_p2.json", String.format(ad, "b2", "b2"));
        // Type 7004 reads the list for 1 with PrtGuid p1, and 7005 reads the list for 2 with p2.
        // The stored ad type follows that number, so b1 is stored as 1 and b2 as 2.
        runTasks("7004,1,p1,t7", "7005,1,p2,t8");
        awaitStatus("t7", "3");
        awaitStatus("t8", "3");
        awaitBroadcast("action_refresh_readCardAD");
        ArrayList<String> stored = new ArrayList<>();
        for (TerminalAD a : new TerminalADService(app).getAllADs()) {
            stored.add(a.getGuid() + ":" + a.getType());
        }
        // The order of getAllADs is not part of the check, so the guid:type pairs are sorted
        // before comparing.
        stored.sort(null);
        assertEquals(Arrays.asList("b1:1", "b2:2"), stored);
    }

    @Test
    public void updateTaskDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        byte[] apk = "PK-new-version".getBytes("UTF-8");
        // The bytes are not a real package; they are only compared with the downloaded copy.
        Files.write(new File(server.data, "app.apk").toPath(), apk);
        // The patch answer is named after the task guid t9, not the PrtGuid v1.
        server.serve("GetDlPatch_t9.json", "{'State':'true','Obj':{'FileUrl':'http://server.example/app.apk'}}");
        runTasks("9000,1,v1,t9");
        await("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(install.getData().getPath());
        // The APK is saved directly in external storage, and the installer Intent points at that
        // file.
        assertEquals(Environment.getExternalStorageDirectory(), saved.getParentFile());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        awaitStatus("t9", "3");
    }

    @Test
    public void ofTwoUpdateTasksAMonthApartTheOlderRunsAndTheOtherIsReportedDone() throws Exception {
        Files.write(new File(server.data, "app.apk").toPath(), "PK".getBytes("UTF-8"));
        server.serve("GetDlPatch_t7.json", "{'State':'true','Obj':{'FileUrl':'http://server.example/app.apk'}}");
        // The tasks are given newest first: t8 was created 2024-05-06, and t7 a month earlier on
        // 2024-04-05. Only GetDlPatch_t7 is served, so the installer opening shows that the older
        // task ran. t8 must still be reported 3.
        runTasks("9000,1,v2,t8,2024-05-06 07:00:00", "9000,1,v1,t7,2024-04-05 07:00:00");
        await("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        awaitStatus("t7", "3");
        awaitStatus("t8", "3");
    }

    @Test
    public void clearAllDataTaskEmptiesTablesAndPhotosThenFetchesAgain() throws Exception {
        PersonInfoService persons = new PersonInfoService(app);
        // A person and a photo exist before the task, so the test can show that both get removed.
        persons.save(Arrays.asList(new Information("0009", "9", "Old", "C1", "null", "F", "null", "1", "2015-01-01",
                "g9", "1", "a", "ca", "cg", "c", "1")));
        File photo = new File(DIR + "TakePictures/2024-05-06/C1/Old_20240506080000.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1});
        server.serve("AndroidGetAllPersonsJson.json", "{'State':'true','PersonList':[" + person("0001", "Ann", "g1", "null")
                + "],'TimeList':[]}");
        runTasks("9999,1,x,t10");
        awaitStatus("t10", "3");
        await("persons fetched again", () -> persons.selectPersonInfo().containsKey("0001"));
        // Only Ann remains, so the old row for card 0009 was dropped and not merged with the new
        // list.
        assertEquals(1, persons.selectPersonInfo().size());
        // TakePictures itself stays, but it holds nothing, not even the date folder.
        assertEquals(0, new File(DIR + "TakePictures").list().length);
    }

    @Test
    public void unknownTypeIsReportedSixAndAFailedTaskFour() throws Exception {
        // no person list is served, so the all-persons task fails; the single person has no record
        server.serve("GetSinglePerson_g5.json", "{'State':'true','PersonList':[]}");
        // t11 has an unknown type. t12 asks for all persons while no list is served. t13 asks for
        // g5, whose answer is an empty list.
        runTasks("5555,1,x,t11", "1000,1," + ALL + ",t12", "1000,1,g5,t13");
        awaitStatus("t11", "6");
        // t12 must show both 2 and 4, and the check at the end makes sure it never shows 3.
        awaitStatus("t12", "2");
        awaitStatus("t12", "4");
        awaitStatus("t13", "4");
        assertFalse(server.uploaded("UpdateStatus.log").contains("t12,3"));
    }

    @Test
    public void aNewHeartbeatPeriodReplacesTheRunningSchedule() throws Exception {
        // Serves an empty task list, so the timer runs below find nothing to do.
        runTasks();
        SharePreferenceUtil sp = SharePreferenceUtil.Companion.getInstance(app);
        ATimerTaskFace face = new ATimerTaskFace();
        // A 200 ms schedule is set first and then replaced by an hourly one; if the first kept
        // running, MyTask would log more between the two samples below.
        sp.setHeartSpeedTime(200);
        face.myTask(app, sp);
        sp.setHeartSpeedTime(3600000);
        face.myTask(app, sp);
        // Counts MyTask log lines after a second, then checks that the count has not grown a
        // second later.
        Thread.sleep(1000);
        int runs = ShadowLog.getLogsForTag("MyTask").size();
        Thread.sleep(1000);
        assertEquals(runs, ShadowLog.getLogsForTag("MyTask").size());
        face.destroy();
    }

    @Test
    public void musicTheServerLacksGivesNoFile() throws Exception {
        // downMusic gives null for a file the server lacks and leaves nothing under AnkeMusic.
        assertNull(DownLoadFile.downMusic("none.mp3"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AnkeMusic/none.mp3").exists());
    }
}
