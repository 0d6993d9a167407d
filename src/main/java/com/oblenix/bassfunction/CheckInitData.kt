/*
 * Fills empty local data stores on a terminal by fetching their content from the server in the
 * background. checkInitData checks four stores in turn: person records, business ads, school ads
 * and scroll notices. For each store that is empty, it hands a fetch task to a cached thread pool.
 * Each task builds a GET URL from the configured host and the terminal MAC, and goes on only when
 * the reply's State field contains "true". It then parses and saves the data and broadcasts an
 * intent so screens can refresh. Person fetches also download head images, school-ad fetches end
 * in the standby check in sendReStand, and delExpireData prunes expired rows separately.
 */
package com.oblenix.bassfunction

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.oblenix.activity.R
import com.oblenix.db.service.AdsService
import com.oblenix.db.service.PersonInfoService
import com.oblenix.db.service.ReadCardTimeService
import com.oblenix.db.service.SinglePageService
import com.oblenix.db.service.TerminalADService
import com.oblenix.net.service.DownLoadFile
import com.oblenix.net.service.InternetService
import com.oblenix.other.service.DataConvert
import com.oblenix.other.service.ReadProperties
import com.oblenix.parse.service.ReadJson
import com.oblenix.util.DataConstants
import com.oblenix.util.LogUtil
import com.oblenix.util.SharePreferenceUtil
import com.oblenix.utils.domain.Ads
import com.oblenix.utils.domain.Information
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CheckInitData {
	private lateinit var infoService: PersonInfoService
	private val readCardTimeService: ReadCardTimeService
	private val adsService: AdsService
	private val busAdsService: TerminalADService
	private lateinit var pageService: SinglePageService
	private lateinit var context: Context
	private var dirPath: String
	private var properties: ReadProperties? = null
	/**
	 * Cached pool: each submitted task gets an idle or new thread, so the fetches started by
	 * checkInitData run concurrently with no order between them.
	 */
	private val executorService: ExecutorService

	// 网络终端MAC地址
	private var macTex: String? = null

	/**
	 * Passed to the executor as a Runnable, so run() executes on a pool thread. Any failure,
	 * including a missing State key, is swallowed silently and the notice table stays empty until
	 * the next check.
	 */
	internal var SingelNoticeThread: Thread = object : Thread() {
		override fun run() {
			var inputStream: InputStream? = null
			try {
				// 温馨提示
				Log.i(TAG, "温馨提示获取:" + properties!!.readHost() + "Android/AndroidGetWarm" + "(" + macTex + ",1)")
				inputStream = InternetService.executeGetRequest(properties!!.readHost() +
						"Android/AndroidGetWarm" + "(" + macTex + ",1)")
				val singlepagejson = DataConvert.InputStreamTOString(inputStream)
				Log.i(TAG, "singlepagejson==>$singlepagejson")
				if (singlepagejson != null && singlepagejson.isNotEmpty()) {
					val str = JSONObject(singlepagejson).getString("State")
					// This uses contains rather than equals, so any State text that includes
					// "true" is accepted.
					if (str.contains("true")) {
						val list = ReadJson.readSinglePageJson(singlepagejson)
						// The rows are saved before the broadcast, so receivers that read the
						// table see the new notices.
						pageService.save(list!!)
						context.sendBroadcast(Intent("action_refresh_notice"))
					}
				}
			} catch (e: Exception) {
			} finally {
				// The stream is closed in finally so it is released even when parsing throws.
				if (inputStream != null) {
					try {
						inputStream.close()
					} catch (e: IOException) {
						e.printStackTrace()
					}

				}
			}
			super.run()
		}
	}

	// 幼儿园广告
	internal var schoolADThread: Thread = object : Thread() {
		override fun run() {
			try {
				Log.i(TAG, "幼儿园广告获取:" + properties!!.readHost() + "Android/AndroidGetAdvertise" + "(" + macTex + ",1,1)")
				val advert = DataConvert.InputStreamTOString(
						InternetService.executeGetRequest(
								properties!!.readHost() +
										"Android/AndroidGetAdvertise" + "(" + macTex + ",1,1)"))
				// advert!! throws on a null body, and the catch below absorbs that like any other
				// failure.
				Log.i(TAG, "advertisejson==>" + advert!!)
				if (advert.isNotEmpty()) {
					val str = JSONObject(advert).getString("State")
					if (str.contains("true")) {
						val data = ReadJson.readAdvertiseJson(advert)
						insertSchoolAd(data)
					}
				}
			} catch (e: Exception) {
			}
			super.run()
		}
	}

	// 人员信息
	internal var PersonThread: Thread = object : Thread() {
		override fun run() {
			// 初次下载的时候顺带加载人员信息
			var path = properties!!.connect(
					null, "AndroidGetAllPersonsJson", null,
					macTex, null, null
			)
			Log.i(TAG, "获取人员数据path:" + path!!)
			try {
				val json = DataConvert.InputStreamTOString(
						InternetService.executeGetRequest(path))
				if (json != null && json.isNotEmpty()) {
					val str = JSONObject(json).getString("State")
					if (str.contains("true")) {
						// A null taskPtid selects the full-list parser in downPersonsInfo.
						val infos = downPersonsInfo(json, null)
						if (infos != null && infos.size >= 1) {
							// The broadcast and the image downloads happen only if save reports
							// success. Images are then fetched one person at a time on this pool
							// thread.
							if (infoService.save(infos)) {
								LogUtil.write2File("自动获取人员数据，条数：" + infos.size, context)
								Log.i(TAG, "人员数据条数====" + infos.size)
								val cIntent = Intent("action_get_info")
								context.sendBroadcast(cIntent)
								for (imgInfo in infos) {
									downImg(imgInfo)
								}
							}
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
			super.run()
		}
	}

	/**
	 * macTex is read once here, so a MAC saved to preferences later is not seen by this instance.
	 */
	constructor(context: Context) {
		this.context = context
		this.infoService = PersonInfoService(this.context)
		this.readCardTimeService = ReadCardTimeService(this.context)
		this.adsService = AdsService(this.context)
		this.busAdsService = TerminalADService(this.context)
		this.pageService = SinglePageService(this.context)
		this.dirPath = this.context.resources.getString(R.string.dir_path)
		this.properties = ReadProperties.getInstance(this.context)
		this.executorService = Executors.newCachedThreadPool()

		val sp = SharePreferenceUtil.getInstance(this.context)
		this.macTex = sp.mac
	}

	fun destroy() {
		CheckInitData.Headimgurl = null
		CheckInitData.Fheadimgurl = null
	}

	fun checkInitData() {
		LogUtil.write2File("检测是否有人员信息、广告、幼儿园待机等数据，若无则主动获取", context)
		LogUtil.write2File("MAC====$macTex", context)
		Log.i(TAG, "MAC====$macTex")
		// With no usable MAC (unset, or equal to DataConstants.MACTEX), no fetch is started at
		// all.
		if (macTex == null || macTex == DataConstants.MACTEX) {
			return
		}

		// 初次下载的时候顺带加载人员信息获取
		if (infoService.selectPersonInfo().size == 0) {
			LogUtil.write2File("人员信息获取", context)
			Log.i(TAG, "人员信息获取")
			executorService.execute(PersonThread)
		}
		if (busAdsService.allADs.size == 0) {
			LogUtil.write2File("商业广告获取", context)
			Log.i(TAG, "商业广告获取")
			// Two tasks, type 1 and type 2, fill different ad areas of the same TerminalADService
			// table.
			executorService.execute(businessADThread(1))
			executorService.execute(businessADThread(2))
		}
		if (adsService.selectAllADs().size == 0) {
			LogUtil.write2File("幼儿园广告获取", context)
			Log.i(TAG, "幼儿园广告获取")
			executorService.execute(schoolADThread)
		}
		if (pageService.findAll().size == 0) {
			LogUtil.write2File("滚动提示获取", context)
			Log.i(TAG, "滚动提示获取")
			executorService.execute(SingelNoticeThread)
		}
	}

	/**
	 * Each map becomes an Ads row keyed by guid. A row with the same guid is deleted first, so a
	 * re-fetch replaces it instead of duplicating it. A failed cast, from a missing or non-String
	 * field, jumps to the catch. That skips the remaining entries and sendReStand, while rows
	 * already saved stay.
	 */
	fun insertSchoolAd(ds: ArrayList<HashMap<String, Any>>) {
		try {
			for (hash in ds) {
				val begtime = hash["begtime"] as String
				val endtime = hash["endtime"].toString()
				val needtimes = hash["needtimes"].toString()
				val imgpath = hash["url"] as String
				val id = hash["guid"] as String
				val type = hash["type"] as String
				val status = hash["status"] as String
				val isTop = hash["isTop"] as String
				val userRoleType = hash["userRoleType"] as String
				val name = hash["name"] as String
				val ad = Ads(begtime, endtime, needtimes, imgpath, id, type,
						status, isTop, userRoleType, name)
				if (adsService.find(id) != null) {
					adsService.delete(id)
				}
				adsService.save(ad)
				// The image is downloaded from the map's url value into the StandbyImg folder
				// under dirPath.
				DownLoadFile.loadImage(hash["url"].toString(), 100, 100,
						"StandbyImg", dirPath)
			}
			sendReStand("true")
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}

	/**
	 * A literal "true" is used as is, and any other text is parsed by ReadJson.readResult first.
	 * The first successful call only sets the shared isOK flag. From the second call on, a
	 * standby-restart broadcast is sent when Uplay.isRemove is set and Uplay.isPlay is not.
	 */
	fun sendReStand(result: String) {
		var result = result
		if (result != "true") {
			result = ReadJson.readResult(result)
		}
		if (result.contains("true")) {
			if (!isOK) {
				isOK = true
			} else {
				if (Uplay.isRemove && !Uplay.isPlay) {
					Log.i(TAG, "进入待机")
					val intent = Intent("action_standBy_restart")
					context.sendBroadcast(intent)
				}
			}
		}
	}

	@Throws(Exception::class)
	fun downPersonsInfo(json: String, taskPtid: String?): List<Information>? {
		// taskPtid only chooses the parser. Null reads the whole person list (using
		// readCardTimeService), and any non-null value reads a single person.
		var infos: List<Information>? = null
		if (taskPtid == null) {
			Log.i(TAG, "json========$json")
			infos = ReadJson.readAllPersonInfo(json, context,
					readCardTimeService)
		} else {
			infos = ReadJson.readSinglePersonInfo(json, context)
		}
		return infos
	}

	// 获取用户图片
	@Throws(Exception::class)
	fun downImg(infos: Information) {
		// Each URL is reset to "null" once it has been handled.
		Headimgurl = infos.headImg
		Fheadimgurl = infos.fHeadImg
		// Empty values, the literal text "null" and the bare placeholder host are skipped. The
		// file name keeps the last slash: for ".../img/p1.jpg", pictShortPath is "/p1.jpg", the
		// check is for dirPath + "HeadImg/p1.jpg", and the download runs only if that file is
		// missing.
		if (!TextUtils.isEmpty(Headimgurl) && Headimgurl != "null" && Headimgurl != "www.school-cloud.example") {
			var pictShortPath = Headimgurl!!.substring(Headimgurl!!
					.lastIndexOf("/"))
			val file = File(dirPath + "HeadImg" + pictShortPath)
			if (!file.exists()) {
				DownLoadFile.loadImage(Headimgurl, 100, 100, "HeadImg", dirPath)
			}
			Headimgurl = "null"
		}
		if (!TextUtils.isEmpty(Fheadimgurl) && Fheadimgurl != "null" && Fheadimgurl != "www.school-cloud.example") {
			val pictShortPath = Fheadimgurl!!.substring(Fheadimgurl!!
					.lastIndexOf("/"))
			val file = File(dirPath + "HeadImg" + pictShortPath)
			if (!file.exists()) {
				DownLoadFile.loadImage(Fheadimgurl, 100, 100, "HeadImg", dirPath)
			}
			Fheadimgurl = "null"
		}
	}

	/**
	 * 删除过期数据
	 *
	 */
	fun delExpireData() {
		// Expiry is judged inside each service. Nothing is refetched here, so a store emptied by
		// this call waits for the next checkInitData.
		Log.i(TAG, "清除过期的“温馨提示”、“商业广告”、“幼儿园广告”数据")
		busAdsService.deleteExpireAD()
		adsService.deleteExpireAD()
		pageService.deleteExpire()
	}

	// 获取商业广告
	internal inner class businessADThread(val type: Int) : Thread() {
		/**
		 * type goes both into the URL and into readBusinessADJson. checkInitData uses the values 1
		 * and 2.
		 */
		override fun run() {
			// 商业广告 type 1:映射区/广告滚动条 2;刷卡区
			Log.i(TAG, "商业广告获取:" + properties!!.readHost() + "Android/AndroidGetAdver" +
					"(" + macTex + "," + type + ",1)")
			var inputStream: InputStream? = InternetService
					.executeGetRequest(properties!!.readHost() +
							"Android/AndroidGetAdver" + "(" + macTex + "," + type
							+ ",1)")
			try {
				val advertise = DataConvert.InputStreamTOString(inputStream)
				Log.i(TAG, "advertisejson==>" + advertise!!)
				if (advertise.isNotEmpty()) {
					val str = JSONObject(advertise).getString("State")
					if (str.contains("true")) {
						val ads = ReadJson.readBusinessADJson(advertise,
								type)
						// Each parsed ad is inserted on its own. ads!! throws on a null parse
						// result, and the catch swallows that.
						for (ad in ads!!) {
							val imgpath = ad.url
							Log.i(TAG, "广告路径：" + imgpath!!)

							busAdsService.insertTerminalAD(ad)
						}
						// Only the type 2 fetch tells the card-reading area to refresh its ads.
						if (type == 2) {
							context.sendBroadcast(Intent("action_refresh_readCardAD"))
						}
					}
				}
			} catch (e: Exception) {
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close()
					} catch (e: IOException) {
						e.printStackTrace()
					}

				}
			}
			super.run()
		}
	}

	companion object {
		private val TAG = "CheckInitData"

		/**
		 * These are the image URLs of the person that downImg is handling. Being static, they are
		 * shared by every instance and every pool thread, and destroy clears them.
		 */
		@JvmField
		var Headimgurl: String? = null
		@JvmField
		var Fheadimgurl: String? = null

		// 是否要待机
		var isOK = false
	}
}
