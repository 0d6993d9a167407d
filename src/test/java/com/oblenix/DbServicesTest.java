/*
 * Robolectric tests that drive the database services against the application context, each
 * starting from Singletons.reset() and a fresh today string. Dates are set around today, with PAST
 * and FUTURE fixed far on either side, so each date filter is checked at its edge: a range ending
 * today must still count, and one ending in PAST must not. The tests check what each service
 * returns after saves, updates and deletes. They also cover the upgrade path of DBOpenHelper and
 * the release of the notice write lock after a failed write.
 */
package com.oblenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.db.service.AdsService;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.db.service.RemoveSameRecords;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.db.service.TerminalADService;
import com.oblenix.db.service.TerminalADShowRecordService;
import com.oblenix.utils.domain.Ads;
import com.oblenix.utils.domain.CheckRecrds;
import com.oblenix.utils.domain.Information;
import com.oblenix.utils.domain.SinglePages;
import com.oblenix.utils.domain.TerminalAD;
import com.oblenix.utils.domain.TerminalADShowRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbServicesTest {
    private static final String PAST = "2000-01-01", FUTURE = "2999-12-31";
    private Context context;
    private String today;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        context = RuntimeEnvironment.getApplication();
        // Uses the same yyyy-MM-dd shape as PAST and FUTURE, so date strings built from it compare
        // in line with theirs.
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Only the card number, name and guid vary; every other field is fixed, and the second
     * argument is the card number prefixed with "n".
     */
    private static Information person(String card, String name, String guid) {
        return new Information(card, "n" + card, name, "Class 1", "h.jpg", "F", "f.jpg", "1", "2015-01-01",
                guid, "1", "a", "ca", "cg", "c", "1");
    }

    @Test
    public void personsAreFoundByCardNumberAndSinglePersonUpdatesAreStored() {
        PersonInfoService service = new PersonInfoService(context);
        assertTrue(service.save(Arrays.asList(person("0001", "Ann", "g1"), person("0002", "Bob", "g2"))));
        HashMap<String, Information> byCard = service.selectPersonInfo();
        assertEquals("Ann", byCard.get("0001").getName());
        assertEquals("Bob", byCard.get("0002").getName());

        // a full save replaces the table
        assertTrue(service.save(Arrays.asList(person("0003", "Cy", "g3"))));
        assertEquals(Arrays.asList("0003"), new ArrayList<>(service.selectPersonInfo().keySet()));

        // single-person task: the person under the guid is replaced (new card), a new guid is added
        service.updatePersonInfoByGuid("g3", person("0004", "Cy", "g3"));
        service.updatePersonInfoByGuid("g5", person("0005", "Dee", "g5"));
        byCard = service.selectPersonInfo();
        // Two rows remain: 0003 is gone because its guid g3 now carries card 0004, and g5, unknown
        // before, was inserted.
        assertEquals(2, byCard.size());
        assertEquals("Cy", byCard.get("0004").getName());
        assertEquals("Dee", byCard.get("0005").getName());
    }

    @Test
    public void adsAndNoticesAreServedOnlyInsideTheirDates() {
        TerminalADService business = new TerminalADService(context);
        business.insertTerminalAD(new TerminalAD("now", "5", PAST, today, "1", "1", "u1", 2));
        business.insertTerminalAD(new TerminalAD("later", "5", FUTURE, FUTURE, "3", "1", "u2", 2));
        business.insertTerminalAD(new TerminalAD("off", "5", PAST, FUTURE, "3", "0", "u3", 2));
        business.insertTerminalAD(new TerminalAD("stand", "5", PAST, FUTURE, "5", "1", "u4", 1));
        // Of the four rows only "now", whose end date is today, comes back for 1, so the end day
        // counts as inside its range.
        assertEquals("now", business.getADs(1).get(0).getGuid());
        // For 2, neither "later", which starts in FUTURE, nor "off", whose dates do cover today
        // but which was built with "0", is returned.
        assertTrue(business.getADs(2).isEmpty());
        // "stand", the only row built with 1 as its last argument, is what getStandADs returns for
        // 1 and for 3, while nothing comes back for 2.
        assertEquals("stand", business.getStandADs(1).get(0).getGuid());
        assertTrue(business.getStandADs(2).isEmpty());
        assertEquals("stand", business.getStandADs(3).get(0).getGuid());

        SinglePageService pages = new SinglePageService(context);
        pages.save(new SinglePages("p1", "current", PAST, today, "0"));
        pages.save(new SinglePages("p2", "coming", FUTURE, FUTURE, "0"));
        // find leaves out p2 because its range starts in FUTURE, while p1, ending today, is still
        // in.
        List<SinglePages> current = pages.find();
        assertEquals(1, current.size());
        assertEquals("current", current.get(0).getContent());

        AdsService school = new AdsService(context);
        school.save(new Ads(PAST + " 00:00:00", FUTURE + " 00:00:00", "1", "http://h/a.jpg", "s1", "1", "1", "0", "0", "A"));
        school.save(new Ads(FUTURE + " 00:00:00", FUTURE + " 23:00:00", "1", "http://h/b.jpg", "s2", "1", "1", "0", "0", "B"));
        // School ads carry full date-times, so the query time is one too, noon today; s2 starts in
        // FUTURE and is left out.
        List<Ads> shown = school.findTypeNoTop("1", today + " 12:00:00");
        assertEquals(1, shown.size());
        assertEquals("s1", shown.get(0).getPid());
    }

    @Test
    public void expiredAdsAndNoticesAreDeletedAndTodaysKept() {
        TerminalADService business = new TerminalADService(context);
        business.insertTerminalAD(new TerminalAD("old", "5", PAST, PAST, "1", "1", "u", 2));
        business.insertTerminalAD(new TerminalAD("today", "5", PAST, today, "1", "1", "u", 2));
        AdsService school = new AdsService(context);
        school.save(new Ads(PAST, PAST, "1", "http://h/a.jpg", "old", "1", "1", "0", "0", "A"));
        school.save(new Ads(PAST, FUTURE, "1", "http://h/b.jpg", "new", "1", "1", "0", "0", "B"));
        SinglePageService pages = new SinglePageService(context);
        pages.save(new SinglePages("old", "x", PAST, PAST, "0"));
        pages.save(new SinglePages("today", "y", PAST, today, "0"));

        // Each service deletes rows whose end date lies before today; the rows ending today must
        // survive, as the checks below show.
        business.deleteExpireAD();
        school.deleteExpireAD();
        pages.deleteExpire();

        assertEquals(1, business.getAllADs().size());
        assertEquals("today", business.getAllADs().get(0).getGuid());
        assertNull(school.find("old"));
        assertEquals("new", school.find("new").getPid());
        assertEquals(1, pages.findAll().size());
        assertEquals("today", pages.findAll().get(0).getId());
    }

    @Test
    public void checkRecordsPassThroughTheUploadFlagsAndAreClearedOnceBothAreDone() {
        CheckRecordsService records = new CheckRecordsService(context);
        // The id is left null and read back later through getId, so the database assigns it; both
        // flags start at "0".
        records.save(new CheckRecrds(null, "0001", today + " 08:00:00", "Ann", "/p/1_Ann.jpg", "C1", "0", "0"));
        records.save(new CheckRecrds(null, "0002", today + " 08:01:00", "Bob", "/p/2_Bob.jpg", "C1", "0", "0"));
        List<CheckRecrds> toSend = records.find("0");
        assertEquals(2, toSend.size());

        records.updateIsUpload(toSend);                    // record upload answered "true"
        assertTrue(records.find("0").isEmpty());
        List<CheckRecrds> photos = records.selectUpFile("0");
        assertEquals(2, photos.size());                    // photos still to go

        // The test does not rely on the order of selectUpFile, so the two ids are picked by card
        // number.
        int ann = photos.get(0).getCardno().equals("0001") ? photos.get(0).getId() : photos.get(1).getId();
        int bob = photos.get(0).getCardno().equals("0001") ? photos.get(1).getId() : photos.get(0).getId();
        records.updateIsInUp(bob);                         // Bob's photo is on its way
        records.updateIsNeedUp(ann);                       // Ann's photo answered "OK"
        // Both photos leave the queue: Bob's while it is in flight, Ann's for good.
        assertEquals(0, records.selectUpFile("0").size());
        records.updateIsReNeedUp(bob);                     // Bob's failed: back in the queue
        assertEquals(1, records.selectUpFile("0").size());

        // Only Ann has both steps done, so only her row is deleted; Bob's row stays, with its
        // record flag at "1" and his photo still queued.
        records.deleteAllUploaded();
        List<CheckRecrds> left = records.selectAllRecord();
        assertEquals(1, left.size());
        assertEquals("0002", left.get(0).getCardno());
        assertEquals("1", left.get(0).isUpload());
    }

    @Test
    public void anUpgradeKeepsOneSeedRowInEachPowerTable() {
        // Writing 8 as the stored schema version and closing means the next open compares it with
        // the helper's version. The counts then show that the upgrade leaves exactly one seed row
        // in each table, neither zero nor a duplicate.
        DBOpenHelper helper = DBOpenHelper.Companion.getInstance(context);
        helper.getWritableDatabase().setVersion(8);
        helper.close();
        SQLiteDatabase db = helper.getWritableDatabase();  // reopened at version 8: onUpgrade runs
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "Status_power"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "Weekmisspower"));
    }

    @Test
    public void adUpdatesTouchOneAdAndAdsKeepTheirTypeAndLoseTheirDuplicates() {
        AdsService ads = new AdsService(context);
        ads.save(new Ads(PAST, FUTURE, "1", "http://h/a.jpg", "a", "2", "1", "1", "0", "A"));
        ads.save(new Ads(PAST, FUTURE, "1", "http://h/b.jpg", "b", "1", "1", "0", "0", "B"));
        // update matches on pid "b": only b's file changes, and a keeps its own.
        ads.update(new Ads(PAST, FUTURE, "1", "http://h/b2.jpg", "b", "1", "1", "0", "0", "B"));
        assertEquals("http://h/a.jpg", ads.find("a").getFile());
        assertEquals("http://h/b2.jpg", ads.find("b").getFile());
        // Ad "a", the only one built with "2", is the first row and is still reported as type "2"
        // by both the full listing and findTypeSuper.
        assertEquals("2", ads.selectAllADs().get(0).getType());
        assertEquals("2", ads.findTypeSuper("2", today + " 12:00:00").get(0).getType());

        // Saving "b" again offers a duplicate; after removeSameRecords on "ak_Terminal_Ads", the
        // table holds one row per ad, two in all.
        ads.save(new Ads(PAST, FUTURE, "1", "http://h/b2.jpg", "b", "1", "1", "0", "0", "B"));
        new RemoveSameRecords(context).removeSameRecords("ak_Terminal_Ads");
        assertEquals(2, ads.selectAllADs().size());
    }

    @Test
    public void aCheckRecordUpdateChangesThatRecordAlone() {
        CheckRecordsService records = new CheckRecordsService(context);
        records.save(new CheckRecrds(null, "0001", today + " 08:00:00", "Ann", "/p/1.jpg", "C1", "0", "0"));
        records.save(new CheckRecrds(null, "0002", today + " 08:01:00", "Bob", "/p/2.jpg", "C1", "0", "0"));
        // selectAllRecord is read in insertion order here: index 0 is Ann both before and after
        // the update.
        CheckRecrds ann = records.selectAllRecord().get(0);
        ann.setPhoto("/p/new.jpg");
        records.update(ann);
        List<CheckRecrds> all = records.selectAllRecord();
        // Only Ann's photo changes; Bob's row keeps its card number and photo, so update leaves
        // the other record alone.
        assertEquals("/p/new.jpg", all.get(0).getPhoto());
        assertEquals("0002", all.get(1).getCardno());
        assertEquals("/p/2.jpg", all.get(1).getPhoto());
    }

    @Test
    public void afternoonAdShowsAreFoundApartFromTheMorningOnes() {
        TerminalADShowRecordService shows = new TerminalADShowRecordService(context);
        shows.insert(new TerminalADShowRecord(0, "g", today + " 08:00", "1", "2", 0));
        shows.insert(new TerminalADShowRecord(0, "g", today + " 13:00", "2", "2", 0));
        // With 0 as the last argument, both shows of the day are returned, while 1 keeps only the
        // one at 13:00.
        assertEquals(2, shows.find("g", today, 0).size());
        List<TerminalADShowRecord> afternoon = shows.find("g", today, 1);
        assertEquals(1, afternoon.size());
        assertEquals(today + " 13:00", afternoon.get(0).getCreateTime());
    }

    @Test
    public void aFailedNoticeWriteLeavesTheNoticesWritableFromAnotherThread() throws Exception {
        SinglePageService pages = new SinglePageService(context);
        // The same save is reused as the second-thread write after each failed call.
        Runnable write = () -> pages.save(new SinglePages("p", "ok", PAST, FUTURE, "0"));
        // A null content makes save throw NullPointerException. What matters is that the lock it
        // took is released, which the next write from another thread checks.
        try { pages.save(new SinglePages("p", null, PAST, FUTURE, "0")); } catch (NullPointerException expected) { }
        inOtherThread(write);
        // Same check for update, with every field but the id set to null.
        try { pages.update(new SinglePages("p", null, null, null, null)); } catch (NullPointerException expected) { }
        inOtherThread(write);
        assertEquals("ok", pages.findAll().get(0).getContent());
    }

    private static void inOtherThread(Runnable r) throws InterruptedException {
        // The thread is a daemon, so one stuck on the lock cannot keep the JVM from exiting; the
        // join waits at most 5 seconds before the check.
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertFalse("still waiting for the notice lock", t.isAlive());
    }
}
