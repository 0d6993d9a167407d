/*
 * Feeds ReadJson reply strings in the management server's shapes and checks the maps and domain
 * objects it returns. The literals use single quotes, and q turns them into JSON. The tests cover
 * tasks, config, persons with their card times, notices, school and business ads, and the update
 * URL. Every State "false" reply is also checked, because it returns an empty list or null
 * depending on the method.
 */
package com.oblenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oblenix.db.service.ReadCardTimeService;
import com.oblenix.parse.service.ReadJson;
import com.oblenix.utils.domain.ConfigInfo;
import com.oblenix.utils.domain.Information;
import com.oblenix.utils.domain.ReadCardTime;
import com.oblenix.utils.domain.SinglePages;
import com.oblenix.utils.domain.TerminalAD;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ReadJson on the reply shapes of the management server. */
@RunWith(RobolectricTestRunner.class)
public class ReadJsonTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Reset before the context and the database services are used in the tests.
        Singletons.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private static String q(String json) {
        // Every single quote becomes a double quote, so no value in these literals can hold an
        // apostrophe.
        return json.replace('\'', '"');
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tasksAndConfig() throws Exception {
        // The parser renames the keys: Timestamp becomes timeStamp, guid becomes id, PrtGuid
        // becomes ptid, and Function and Type become lower case.
        HashMap<String, Object> tasks = ReadJson.readTaskJson(q("{'State':'true','Timestamp':'2024-05-06 07:08:09',"
                + "'Obj':[{'CreateTime':'2024-05-06','Function':'3','PrtGuid':'p1','guid':'t1','Type':'1000'},"
                + "{'CreateTime':'2024-05-06','Function':'1','PrtGuid':'p2','guid':'t2','Type':'9999'}]}"));
        assertEquals("2024-05-06 07:08:09", tasks.get("timeStamp"));
        List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) tasks.get("array");
        assertEquals(2, list.size());
        assertEquals("t1", list.get(0).get("id"));
        assertEquals("p1", list.get(0).get("ptid"));
        assertEquals("3", list.get(0).get("function"));
        assertEquals("9999", list.get(1).get("type"));
        // A State "false" reply still gives an empty array rather than null, so callers can loop
        // over it without a check.
        HashMap<String, Object> none = ReadJson.readTaskJson(q("{'State':'false','Timestamp':'2024-05-06 07:08:09'}"));
        assertTrue(((List<?>) none.get("array")).isEmpty());

        // This parser takes a context, while readTaskJson does not.
        ConfigInfo config = ReadJson.readConfigJson(q("{'State':'true','Obj':{'AreaName':'A','Heartspeedtime':'60',"
                + "'Host':'http://localhost:8080','IsRead':'1','IsTouch':'0',"
                + "'BootList':[{'bootEnd':'22:00','bootStart':'06:00'}],"
                + "'ReadList':[{'beginTime':'07:00','content':'早上好','endTime':'09:00','readType':'1'}],"
                + "'ReadMode':'1','ReadVolum':'8','SchLogo':'l.png','SchName':'S','TerminalName':'T',"
                + "'UplayList':[{'backMusic':'m','backMusicUrl':'u','backMusicVolum':'5','beginTime':'08:00',"
                + "'displayEffect':'1','endTime':'18:00','displayModel':'2','displayTimes':'3','movieVolum':'7'}],"
                + "'WaitList':[{'backMusic':'w','backMusicUrl':'wu','backMusicVolum':'4','beginTime':'12:00',"
                + "'displayEffect':'2','endTime':'13:00'}],'Waitingtime':'30'}}"), context);
        assertEquals("http://localhost:8080", config.getHost());
        assertEquals("60", config.getHeartspeedtime());
        assertEquals("1", config.getReadMode());
        assertEquals("30", config.getWaitingtime());
        assertEquals("06:00", config.getBootList().get(0).getBootStartTime());
        assertEquals("早上好", config.getReadList().get(0).getContent());
        assertEquals("7", config.getUplayLists().get(0).getMovieVolum());
        assertEquals("w", config.getWaitLists().get(0).getBackMusic());
        // For config, State "false" returns null rather than an empty object.
        assertNull(ReadJson.readConfigJson(q("{'State':'false','Obj':{}}"), context));
    }

    @Test
    public void personsWithTheirCardTimes() throws Exception {
        // The server key is spelled "Depat", and the parser reads it under that name.
        String person = "{'CardNo':'0001550001','No':'7','Name':'Ann','Depat':'C1','HeadImg':'http://h/a.jpg',"
                + "'FName':'Mum','FHeadImg':'http://h/m.jpg','Type':'1','Birthday':'2015-01-01','guid':'g1',"
                + "'PersonType':'1','Aliases':'x','ClsAliases':'C-1','ClsGuid':'cls1','Code':'5','CardState':'1'}";
        ReadCardTimeService times = new ReadCardTimeService(context);
        // Besides returning the persons, the call stores every TimeList entry through the given
        // times service, which selectByClsGuid reads back below.
        List<Information> all = ReadJson.readAllPersonInfo(q("{'State':'true','PersonList':[" + person + "],"
                + "'TimeList':[{'ClsGuid':'cls1','begTime':'07:00','endTime':'09:00','guid':'t1','rmk':'1'}]}"), context, times);
        assertEquals(1, all.size());
        Information ann = all.get(0);
        assertEquals("0001550001", ann.getCardNo());
        assertEquals("Mum", ann.getFName());
        assertEquals("C-1", ann.getClsAliases());
        assertEquals("1", ann.getCardState());
        List<ReadCardTime> stored = times.selectByClsGuid("cls1");
        assertEquals(1, stored.size());
        assertEquals("09:00", stored.get(0).getEndTime());

        List<Information> single = ReadJson.readSinglePersonInfo(q("{'State':'true','PersonList':[" + person + "]}"), context);
        assertEquals("g1", single.get(0).getGuid());
        // A State "false" reply gives an empty list, not null.
        assertTrue(ReadJson.readSinglePersonInfo(q("{'State':'false'}"), context).isEmpty());
    }

    @Test
    public void noticeAdsAndUpdateUrl() throws Exception {
        // The notice's guid is returned as its id.
        SinglePages notice = ReadJson.readSinglePageJson(q("{'State':'true','Obj':{'content':'Closed Friday',"
                + "'guid':'n1','begTime':'2024-05-01','endTime':'2024-05-31','roleType':'0'}}"));
        assertEquals("n1", notice.getId());
        assertEquals("Closed Friday", notice.getContent());
        assertNull(ReadJson.readSinglePageJson(q("{'State':'false'}")));

        List<HashMap<String, Object>> school = ReadJson.readAdvertiseJson(q("{'State':'true','Obj':[{'BeginTime':'b',"
                + "'EndTime':'e','Name':'N','NeedTimes':'2','Status':'1','Type':'1','Url':'http://h/s.jpg','guid':'s1',"
                + "'IsTop':'0','UserRoleType':'3'}]}"));
        // School ad keys come back in lower case, so BeginTime is read as "begtime".
        assertEquals("b", school.get(0).get("begtime"));
        assertEquals("http://h/s.jpg", school.get(0).get("url"));
        assertEquals("3", school.get(0).get("userRoleType"));

        // Obj may come as an array or as a string holding one; the region is the caller's
        String ad = "{'duration':'5','guid':'b1','begTime':'2024-01-01','endTime':'2024-12-31','period':'3',"
                + "'status':'1','url':'http://h/b.jpg'}";
        // The second argument is the region, and it becomes each ad's type: 2 here.
        List<TerminalAD> asArray = ReadJson.readBusinessADJson(q("{'State':'true','Obj':[" + ad + "]}"), 2);
        assertEquals("b1", asArray.get(0).getGuid());
        assertEquals(Integer.valueOf(2), asArray.get(0).getType());
        // JSONObject.quote turns the array text into a JSON string, so Obj arrives as a string
        // that holds the array and the parser has to unwrap it.
        String asText = q("{'State':'true','Obj':") + JSONObject.quote(q("[" + ad + "]")) + "}";
        assertEquals("http://h/b.jpg", ReadJson.readBusinessADJson(asText, 1).get(0).getUrl());

        assertEquals("http://h/app.apk", ReadJson.readApkUrl(q("{'State':'true','Obj':{'FileUrl':'http://h/app.apk'}}")));
        // A State "false" reply gives a null URL.
        assertNull(ReadJson.readApkUrl(q("{'State':'false','Obj':{}}")));
    }
}
