/*
 * Turns JSON response text from a server into maps, domain objects or status strings for the rest
 * of the app, and keeps no state between calls. Each static method builds an org.json JSONObject
 * from the text and reads fields with getString or getJSONArray, which throw JSONException when a
 * key is missing. Most methods only read the payload when the top-level "State" string equals
 * "true". Methods declaring throws Exception pass parse failures to the caller. The others catch
 * JSONException, print it, and return an empty list, null, "" or a partly filled object.
 * readAllPersonInfo and readReadCardTime also replace the stored card-time records through
 * ReadCardTimeService.
 */
package com.oblenix.parse.service;

import android.content.Context;

import com.oblenix.activity.R;
import com.oblenix.db.service.ReadCardTimeService;
import com.oblenix.utils.domain.BootList;
import com.oblenix.utils.domain.ConfigInfo;
import com.oblenix.utils.domain.Information;
import com.oblenix.utils.domain.ReadCardTime;
import com.oblenix.utils.domain.ReadList;
import com.oblenix.utils.domain.SinglePages;
import com.oblenix.utils.domain.TerminalAD;
import com.oblenix.utils.domain.UplayList;
import com.oblenix.utils.domain.WaitList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json数据解析
 */
public class ReadJson {

	/**
	 * 读取天气json
	 * 
	 * @param result
	 * @param context
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> readWeatherJson(
			String result, Context context) {
		// Holds at most one map. It stays empty when the text is not JSON or any weatherinfo field
		// is missing, because the outer catch skips list.add.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject rawWeatherData = new JSONObject(result)
					.getJSONObject("weatherinfo");
			String city = rawWeatherData.getString("city");
			String htemp = rawWeatherData.getString("temp1");
			String ltemp = rawWeatherData.getString("temp2");
			String weather = rawWeatherData.getString("weather");
			String img = rawWeatherData.getString("img1");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("city", city);
			map.put("ltemp", ltemp);
			map.put("htemp", htemp);
			map.put("weather", weather);
			// The nested try means a failed drawable lookup only leaves the "img" key out of the
			// map. The city and temperature entries are still added to the list.
			try {
				// 按图片名前缀查找对应的drawable资源id
				if (img.length() == 6) {
					// Reflection reads a static int field of R.drawable whose name is a prefix of
					// img. A 6-character value uses its first 2 characters, a 7-character value
					// its first 3. Any other length sets no "img" key. A prefix with no matching
					// field throws NoSuchFieldException, which lands in the inner catch.
					int img_Id = R.drawable.class.getDeclaredField(
							img.substring(0, 2)).getInt(null);
					map.put("img", img_Id);
				} else if (img.length() == 7) {
					int img_Id = R.drawable.class.getDeclaredField(
							img.substring(0, 3)).getInt(null);
					map.put("img", img_Id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			list.add(map);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return list;
	}

	/**
	 * 读取实时通告Json数据
	 * 
	 * @param result
	 * @return
	 * @throws Exception
	 */
	public static HashMap<String, Object> readTaskJson(String result)
			throws Exception {
		// The result always carries "timeStamp" and "array" when parsing succeeds. "array" is a
		// List of per-item maps.
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		JSONObject jsonobject = new JSONObject(result);
		String state = jsonobject.getString("State");
		String timeStamp = jsonobject.getString("Timestamp");
		// When State is anything other than "true", "array" is still an empty list and "timeStamp"
		// is still set. Callers can always read both keys.
		if (state != null && state.equals("true")) {
			JSONArray jsonarray = jsonobject.getJSONArray("Obj");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject itemobject = jsonarray.getJSONObject(i);
				String CreateTime = itemobject.getString("CreateTime");
				String function = itemobject.getString("Function");
				String PrtGuid = itemobject.getString("PrtGuid");
				String id = itemobject.getString("guid");
				String type = itemobject.getString("Type");
				HashMap<String, Object> itemmap = new HashMap<String, Object>();
				itemmap.put("CreateTime", CreateTime);
				// Every item map gets the same state value, which is always "true" on this path.
				itemmap.put("state", state);
				itemmap.put("function", function);
				itemmap.put("id", id);
				// Keys are renamed on the way in: PrtGuid becomes "ptid", guid becomes "id", and
				// Function becomes "function". Callers must use these map keys, not the JSON
				// names.
				itemmap.put("ptid", PrtGuid);
				itemmap.put("type", type);
				list.add(itemmap);
			}
		}
		map.put("timeStamp", timeStamp);
		map.put("array", list);
		return map;
	}

	/**
	 * 解析返回值中的State
	 * 
	 * @param result
	 * @return
	 * @throws Exception
	 */
	public static String readRecordJson(String result) throws Exception {
		// Returns the raw State text with no check of its value. Malformed JSON or a missing State
		// propagates as an exception.
		JSONObject jsonobject = new JSONObject(result);
		return jsonobject.getString("State");
	}

	/**
	 * 读取人员数据, 成功时返回Obj字符串, 否则返回null
	 * 
	 * @param result
	 * @return
	 * @throws Exception
	 */
	public static String readAllPersonJson(String result) throws Exception {
		JSONObject jsonobject = new JSONObject(result);
		// Obj is read with getString, so the caller receives text, not a parsed structure. A State
		// other than "true" yields null.
		if (jsonobject.getString("State").equals("true")) {
			return jsonobject.getString("Obj");

		}
		return null;
	}

	/**
	 * 解析人员列表, 并将刷卡时间写入数据库
	 * 
	 * @param result
	 * @throws Exception
	 */
	public static ArrayList<Information> readAllPersonInfo(String result,
			Context context, ReadCardTimeService cardTimeService)
			throws Exception {
		// Stays empty, and the database is left untouched, when State is not "true".
		ArrayList<Information> list = new ArrayList<Information>();
		JSONObject jsonobject = new JSONObject(result);
		String state = jsonobject.getString("State");
		if (state.equals("true")) {
			JSONArray jsonarray = jsonobject.getJSONArray("PersonList");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject itemobject = jsonarray.getJSONObject(i);
				String cardno = itemobject.getString("CardNo"); // 卡号
				String no = itemobject.getString("No"); // 学号
				String name = itemobject.getString("Name"); // 名字
				String depat = itemobject.getString("Depat"); // 班级
				String headimg = itemobject.getString("HeadImg"); // 头像
				String fname = itemobject.getString("FName"); // 班主任名字
				String fheadimg = itemobject.getString("FHeadImg"); // 班主任头像
				String type = itemobject.getString("Type"); // 人员类型
				String birthday = itemobject.getString("Birthday"); // 生日
				String id = itemobject.getString("guid"); // id
				String personType = itemobject.getString("PersonType"); // 人员性质
				String aliases = itemobject.getString("Aliases"); // 编制号
				String areaName = itemobject.getString("ClsAliases");
				String clsguid = itemobject.getString("ClsGuid");
				String code = itemobject.getString("Code");
				String cardState = itemobject.getString("CardState");
				// The Information constructor takes its 16 strings by position, so the argument
				// order must match its parameters. ClsAliases is passed in the areaName slot.
				list.add(new Information(cardno, no, name, depat, headimg,
						fname, fheadimg, type, birthday, id, personType,
						aliases, areaName, clsguid, code, cardState));
			}
			// 刷卡时间json读取
			ArrayList<ReadCardTime> arrayLists = new ArrayList<ReadCardTime>();
			// TimeList is parsed only after the whole PersonList succeeds. A missing key in either
			// loop throws before deleteAll, so stored card times survive a bad response.
			JSONArray jsonarrays = jsonobject.getJSONArray("TimeList");
			for (int i = 0; i < jsonarrays.length(); i++) {
				JSONObject itemsobject = jsonarrays.getJSONObject(i);
				String clsGuid = itemsobject.getString("ClsGuid");
				String begTime = itemsobject.getString("begTime");
				String endTime = itemsobject.getString("endTime");
				String guid = itemsobject.getString("guid");
				// The rmk field is stored as the record's type.
				String type = itemsobject.getString("rmk");
				arrayLists.add(new ReadCardTime(clsGuid, begTime, endTime,
						guid, type));
			}
			// Deleting before saving replaces the whole stored set instead of adding to it. An
			// empty TimeList therefore leaves no card-time records stored.
			cardTimeService.deleteAll();
			cardTimeService.save(arrayLists);

		}
		return list;
	}

	/**
	 * 单人查询解析
	 * 
	 * @param result
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Information> readSinglePersonInfo(String result,
			Context context) throws Exception {
		// Same per-person field mapping as readAllPersonInfo, but without TimeList and without any
		// database write. An empty list means State was not "true" or PersonList was empty.
		ArrayList<Information> list = new ArrayList<Information>();
		JSONObject jsonobject = new JSONObject(result);
		if (jsonobject.getString("State").equals("true")) {
			JSONArray jsonarray = jsonobject.getJSONArray("PersonList");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject itemobject = jsonarray.getJSONObject(i);
				String cardno = itemobject.getString("CardNo"); // 卡号
				String no = itemobject.getString("No"); // 学号
				String name = itemobject.getString("Name"); // 名字
				String depat = itemobject.getString("Depat"); // 班级
				String headimg = itemobject.getString("HeadImg"); // 头像
				String fname = itemobject.getString("FName"); // 班主任名字
				String fheadimg = itemobject.getString("FHeadImg"); // 班主任头像
				String type = itemobject.getString("Type"); // 人员类型
				String birthday = itemobject.getString("Birthday"); // 生日
				String id = itemobject.getString("guid"); // id
				String personType = itemobject.getString("PersonType"); // 人员性质
				String aliases = itemobject.getString("Aliases"); // 编制号
				String areaName = itemobject.getString("ClsAliases");
				String clsguid = itemobject.getString("ClsGuid");
				String code = itemobject.getString("Code");
				String cardState = itemobject.getString("CardState");
				Information information = new Information(cardno, no, name,
						depat, headimg, fname, fheadimg, type, birthday, id,
						personType, aliases, areaName, clsguid, code,
						cardState);
				list.add(information);
			}
		}
		return list;
	}

	/**
	 * 刷卡时间json读取接收
	 * 
	 * @param result
	 * @throws Exception
	 */
	public static void readReadCardTime(String result, Context context)
			throws Exception {
		ArrayList<ReadCardTime> arrayLists = new ArrayList<ReadCardTime>();
		JSONObject jsonobject = new JSONObject(result);
		String state = jsonobject.getString("State");
		// The service is created on every call, but the database changes only when State is
		// "true".
		ReadCardTimeService cardTimeservice = new ReadCardTimeService(context);
		if (state.equals("true")) {
			JSONArray jsonarray = jsonobject.getJSONArray("TimeList");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject itemobject = jsonarray.getJSONObject(i);
				String clsGuid = itemobject.getString("ClsGuid");
				String begTime = itemobject.getString("begTime");
				String endTime = itemobject.getString("endTime");
				String guid = itemobject.getString("guid");
				String type = itemobject.getString("rmk");
				arrayLists.add(new ReadCardTime(clsGuid, begTime, endTime,
						guid, type));
			}
			// Same replace-all order as readAllPersonInfo. Old records are removed only after
			// every TimeList entry has parsed.
			cardTimeservice.deleteAll();
			cardTimeservice.save(arrayLists);
		}
	}

	/**
	 * 配置信息解析, 失败时返回null
	 * 
	 * @param result
	 * @return
	 */
	public static ConfigInfo readConfigJson(String result, Context context) {

		ArrayList<BootList> bootArrayList = new ArrayList<BootList>();
		ArrayList<ReadList> readArrayList = new ArrayList<ReadList>();
		ArrayList<UplayList> uplayArrayList = new ArrayList<UplayList>();
		ArrayList<WaitList> waitArrayList = new ArrayList<WaitList>();

		JSONObject jsonobject;
		// Stays null when the text is not valid JSON or State is not "true". Once State is "true",
		// the object exists before any field is read.
		ConfigInfo configInfo = null;
		try {
			jsonobject = new JSONObject(result);
			String state = jsonobject.getString("State");
			if (state != null && state.equals("true")) {
				configInfo = new ConfigInfo();
				JSONObject jsonObj = jsonobject.getJSONObject("Obj");

				// 配置key-value
				String areaName = jsonObj.getString("AreaName");
				String Heartspeedtime = jsonObj.getString("Heartspeedtime");
				String host = jsonObj.getString("Host");
				String IsRead = jsonObj.getString("IsRead");
				String IsTouch = jsonObj.getString("IsTouch");

				configInfo.setAreaName(areaName);
				configInfo.setHeartspeedtime(Heartspeedtime);
				configInfo.setHost(host);
				// IsRead and IsTouch are stored as raw strings. No conversion to boolean happens
				// here.
				configInfo.setRead(IsRead);
				configInfo.setTouch(IsTouch);

				// bootList key-value

				JSONArray bootListArray = jsonObj.getJSONArray("BootList");
				// getJSONArray throws for a missing BootList key, so that case ends in the catch
				// rather than skipping this block.
				if (bootListArray != null) {
					for (int i = 0; i < bootListArray.length(); i++) {
						JSONObject bootListObj = bootListArray.getJSONObject(i);
						String bootEnd = bootListObj.getString("bootEnd");
						String bootStart = bootListObj.getString("bootStart");
						bootArrayList.add(new BootList(bootEnd, bootStart));
					}

				}
				// The list is set even when empty, so getBootList on a successful result holds a
				// list rather than nothing.
				configInfo.setBootList(bootArrayList);

				// ReadList key-value
				JSONArray readListArray = jsonObj.getJSONArray("ReadList");
				if (readListArray != null) {
					for (int i = 0; i < readListArray.length(); i++) {
						JSONObject readListObj = readListArray.getJSONObject(i);

						String beginTime = readListObj.getString("beginTime");

						String content = readListObj.getString("content");

						String endTime = readListObj.getString("endTime");
						String readType = readListObj.getString("readType");
						readArrayList.add(new ReadList(beginTime, content,
								endTime, readType));
					}

				}
				configInfo.setReadList(readArrayList);

				// other key-value
				String ReadMode = jsonObj.getString("ReadMode");
				String ReadVolum = jsonObj.getString("ReadVolum");
				String SchLogo = jsonObj.getString("SchLogo");
				String SchName = jsonObj.getString("SchName");
				String TerminalName = jsonObj.getString("TerminalName");

				configInfo.setReadMode(ReadMode);
				configInfo.setReadVolum(ReadVolum);
				configInfo.setSchLogo(SchLogo);
				configInfo.setSchName(SchName);
				configInfo.setTerminalName(TerminalName);

				// UplayList Key-value
				JSONArray uplayListArray = jsonObj.getJSONArray("UplayList");
				if (uplayListArray != null) {
					for (int i = 0; i < uplayListArray.length(); i++) {
						JSONObject UplayListObj = uplayListArray
								.getJSONObject(i);

						String backMusic = UplayListObj.getString("backMusic");
						String backMusicUrl = UplayListObj
								.getString("backMusicUrl");
						String backMusicVolum = UplayListObj
								.getString("backMusicVolum");

						String beginTime = UplayListObj.getString("beginTime");
						String displayEffect = UplayListObj
								.getString("displayEffect");
						String endTime = UplayListObj.getString("endTime");
						String displayModel = UplayListObj
								.getString("displayModel");
						String displayTimes = UplayListObj
								.getString("displayTimes");
						String movieVolum = UplayListObj
								.getString("movieVolum");

						// The nine values go to UplayList by position, in the same order they were
						// read.
						uplayArrayList.add(new UplayList(backMusic,
								backMusicUrl, backMusicVolum, beginTime,
								displayEffect, endTime, displayModel,
								displayTimes, movieVolum));
					}
				}
				configInfo.setUplayLists(uplayArrayList);

				// WaitList key-value
				JSONArray waitListArray = jsonObj.getJSONArray("WaitList");
				if (waitListArray != null) {
					for (int i = 0; i < waitListArray.length(); i++) {
						JSONObject waitListObj = waitListArray
								.getJSONObject(i);

						String backMusic = waitListObj.getString("backMusic");
						String backMusicUrl = waitListObj
								.getString("backMusicUrl");
						String backMusicVolum = waitListObj
								.getString("backMusicVolum");

						String beginTime = waitListObj.getString("beginTime");
						String displayEffect = waitListObj
								.getString("displayEffect");
						String endTime = waitListObj.getString("endTime");

						// WaitList entries carry the same first six fields as UplayList, without
						// displayModel, displayTimes and movieVolum.
						waitArrayList.add(new WaitList(backMusic, backMusicUrl,
								backMusicVolum, beginTime, displayEffect,
								endTime));
					}
				}
				configInfo.setWaitLists(waitArrayList);

				// 待机时长返回解析
				String waitingTime = jsonObj.getString("Waitingtime");
				configInfo.setWaitingtime(waitingTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return configInfo;
	}

	/**
	 * 单页面详情解析
	 * 
	 * @param result
	 * @return
	 * @throws Exception
	 */
	public static SinglePages readSinglePageJson(String result)
			throws Exception {
		JSONObject jsonobject = new JSONObject(result);
		// Null unless State is "true". A "true" State with an incomplete Obj throws instead.
		SinglePages singlePages = null;
		if (jsonobject.getString("State").equals("true")) {
			JSONObject jsonObj = jsonobject.getJSONObject("Obj");
			String content = jsonObj.getString("content");
			String id = jsonObj.getString("guid");
			String begTime = jsonObj.getString("begTime");
			String endTime = jsonObj.getString("endTime");
			String roleType = jsonObj.getString("roleType");

			// The constructor takes guid first, ahead of content, unlike the read order above.
			singlePages = new SinglePages(id, content, begTime, endTime,
					roleType);
		}
		return singlePages;
	}

	/**
	 * 终端广告请求解析
	 * 
	 * @param result
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<HashMap<String, Object>> readAdvertiseJson(
			String result) throws Exception {
		// Empty when State is not "true". Each map stores all values as strings.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		JSONObject jsonobject = new JSONObject(result);
		if (jsonobject.getString("State").equals("true")) {
			JSONArray jsonarray = jsonobject.getJSONArray("Obj");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject itemobject = jsonarray.getJSONObject(i);
				String begtime = itemobject.getString("BeginTime");
				String endtime = itemobject.getString("EndTime");
				String name = itemobject.getString("Name");
				String needtimes = itemobject.getString("NeedTimes");
				String status = itemobject.getString("Status");
				String type = itemobject.getString("Type");
				String url = itemobject.getString("Url");
				String guid = itemobject.getString("guid");
				String isTop = itemobject.getString("IsTop");
				String userRoleType = itemobject.getString("UserRoleType");
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Map keys are lower-cased versions of the JSON names: BeginTime becomes
				// "begtime", NeedTimes becomes "needtimes", IsTop becomes "isTop", and so on.
				map.put("status", status);
				map.put("begtime", begtime);
				map.put("endtime", endtime);
				map.put("needtimes", needtimes);
				map.put("type", type);
				map.put("url", url);
				map.put("guid", guid);
				map.put("isTop", isTop);
				map.put("userRoleType", userRoleType);
				map.put("name", name);
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * 区域广告Json解析
	 * 
	 * @param result
	 * @param region
	 * @return
	 * @throws Exception
	 */
	public static List<TerminalAD> readBusinessADJson(String result, int region)
			throws Exception {
		List<TerminalAD> terminalADs = new ArrayList<TerminalAD>();
		JSONObject jsonobject = new JSONObject(result);
		if (jsonobject.getString("State").equals("true")) {
			// Obj is fetched as text and parsed again. This accepts either a real JSON array or a
			// string that contains array JSON.
			JSONArray jsonArray = new JSONArray(jsonobject.getString("Obj"));
			// Redundant with the loop bound. An empty array still returns an empty list.
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element is turned into text and parsed again as an object. Elements may
					// be JSON objects or strings that hold object JSON.
					JSONObject jsonObj = new JSONObject(jsonArray.getString(i));
					String duration = jsonObj.getString("duration");
					String guid = jsonObj.getString("guid");
					String begTime = jsonObj.getString("begTime");
					String endTime = jsonObj.getString("endTime");
					String period = jsonObj.getString("period");
					String status = jsonObj.getString("status");
					String url = jsonObj.getString("url");
					// region comes from the caller, not the JSON. Every TerminalAD from one call
					// gets the same region.
					terminalADs.add(new TerminalAD(guid, duration, begTime,
							endTime, period, status, url, region));
				}
			}
		}
		return terminalADs;
	}

	/**
	 * 通用结果解析
	 * 
	 * @param result
	 * @return
	 */
	public static String readResult(String result) {
		// Returns the State text, whatever its value.
		try {
			JSONObject jsonobject = new JSONObject(result);
			return jsonobject.getString("State");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only on malformed JSON or a missing State. Returning "" rather than null means a
		// caller's comparison with "true" simply yields false.
		return "";
	}

	/**
	 * 更新app
	 * 
	 * @param result
	 * @return
	 */
	public static String readApkUrl(String result) {
		// Stays null unless State is "true" and Obj holds a FileUrl. A missing key is caught below
		// and also leaves null.
		String str = null;
		try {
			JSONObject jsonobject = new JSONObject(result);
			String state = jsonobject.getString("State");
			// The constant-first equals would give false rather than throw even if state were
			// null.
			if ("true".equals(state)) {
				JSONObject jsonObj = jsonobject.getJSONObject("Obj");
				str = jsonObj.getString("FileUrl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return str;
	}
}
