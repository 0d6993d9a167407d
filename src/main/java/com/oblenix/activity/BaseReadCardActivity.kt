/*
 * Drives the standby ad carousel for card-reading screens. showStandByBusinessAD works out the
 * time slot and starts reloading both ad lists. Business ads are reloaded through the dutyADsData
 * getter, and school ads through schoolADImgsData, but only outside peak slots. The
 * Bussinesstimeing runnable calls it and then either starts showAdsThread once on the
 * single-thread executor or shows the default picture. The carousel loop, the loading coroutines
 * and the UI coroutines all share the ad lists, the indexes and the flags.
 */
package com.oblenix.activity

import android.content.Intent
import android.util.Log
import android.view.View
import com.oblenix.db.service.AdsService
import com.oblenix.db.service.TerminalADService
import com.oblenix.db.service.TerminalADShowRecordService
import com.oblenix.util.ImageLoaderWithCache
import com.oblenix.util.NetWorkUtil
import com.oblenix.utils.domain.TerminalAD
import com.oblenix.utils.domain.TerminalADShowRecord
import com.oblenix.view.MyImageView
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.doAsync
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors

abstract class BaseReadCardActivity : TouchActivity() {
    abstract val TAG: String

    /**
     * Called from showAdsThread on the executor thread before each business ad, so it does not run
     * on the main thread.
     */
    abstract fun waitingAnimSet()

    // The layout holds every view these screens look up, so a found view is taken as present.
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id) as T

    //需要异步任务的线程池
    open val singleThreadExecutor = Executors.newSingleThreadExecutor()!!

    /**
     * 查询得到的所有的幼儿园广告
     * 所有查到的幼儿园广告
     */
    // 幼儿园广告信息数据列表
    var adslist: MutableList<HashMap<String, String>>? = mutableListOf()

    // 幼儿园广告文件名列表，用于判断本地文件是否已过期，过期则删除
    internal var filelist: MutableList<String> = mutableListOf()


    //广告轮播是否已开始
    var isStartcalculate: Boolean = false

    //是否是上班时间
    var onduty: Boolean = true
    //当前是否播放商业广告，否则播放幼儿园广告

    var isBusinessAD: Boolean = false

    // 商业广告信息数据列表
    var standADs: MutableList<TerminalAD>? = mutableListOf()
    //当前广告索引
    var curADIndex: Int = 0
    //当前幼儿园广告索引
    var currAdsIndex: Int = 0
    /**
     * When false, the carousel keeps its timing but ChangeBusinessAd and ChangeImg are skipped, so
     * the shown picture stays.
     */
    var noReadCard: Boolean = true
    // 待机广告时段：1 早高峰，2 晚高峰，3 其他
    var adShowType: String = "3"

    //上班广告数据
    val dutyADsData: Unit
        get() {
            // Reading this getter only starts a background query and returns Unit. standADs is
            // replaced later, so the caller still sees the previous list right after reading it.
            doAsync {
                var dutyHelper = TerminalADService(this@BaseReadCardActivity)
                standADs = dutyHelper.getStandADs(Integer.parseInt(adShowType)).toMutableList()
            }
        }

    //加载幼儿园广告数据
    private fun schoolADImgsData() {
        //非上班时间才执行
        if (!onduty) {
            // Runs on a background dispatcher so the database queries stay off the main thread.
            // adslist changes only when a load finishes.
            launch {
                //解决幼儿园广告后清除某些缓存数据
                ImageLoaderWithCache.releaseImage()
                // The first level that has ads wins: super, agency, institution, school, then the
                // rest.
                val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                val adsService = AdsService(this@BaseReadCardActivity)
                var list = adsService.findTypeSuper("1", now)
                if (list.size == 0) list = adsService.findTypeAgency("1", now)
                if (list.size == 0) list = adsService.findTypeInstitution("1", now)
                if (list.size == 0) list = adsService.findTypeSchool("1", now)
                if (list.size == 0) list = adsService.findTypeNoTop("1", now)
                val ads: MutableList<HashMap<String, String>> = mutableListOf()
                for (item in list) {
                    val hashMap = HashMap<String, String>()
                    // A missing file gives an empty path, which ChangeImg then skips. A missing
                    // needtimes becomes "0", so the carousel waits zero seconds on that ad.
                    hashMap["filepath"] = item.file ?: ""
                    hashMap["needtimes"] = item.needtimes ?: "0"
                    hashMap["name"] = item.name ?: ""
                    ads.add(hashMap)
                }
                // Replaces the whole list instead of editing it. The carousel loop re-reads the
                // size before each index, so a shorter new list just ends the round early.
                adslist = ads
            }
        }
    }

    //====显示待机广告画面：按时段取商业广告，非高峰时段取幼儿园广告
    fun showStandByBusinessAD() {
        // HHmm read as a number: 07:30 is 730. Both ends count as peak.
        val time = Integer.parseInt(SimpleDateFormat("HHmm").format(Date()))
        // For example, 16:45 becomes 1645 and gives type "2", while 17:31 becomes 1731 and gives
        // type "3".
        if (time >= 730 && time <= 830) {//7:30-8:30
            adShowType = "1"
        } else if (time >= 1600 && time <= 1730) {//16:00-17:30
            adShowType = "2"
        } else {
            adShowType = "3"
        }
        // onduty is true only in the two peak slots. During those slots schoolADImgsData does
        // nothing, and adslist keeps its last loaded value.
        onduty = adShowType != "3"
        // Evaluated only for its side effect of starting the business-ad reload.
        dutyADsData
        schoolADImgsData()
        //上传广告播放记录
        if (NetWorkUtil.isNetworkAvailable(this)) {
            // The broadcast is sent only when a network is available; otherwise the reason is just
            // logged.
            sendBroadcast(Intent("action_uploadADRecord"))
        } else {
            Log.i(TAG, "网络无连接==不发送上传广告记录的广播")
        }
    }

    //商业广告开始或者下一张
    fun ChangeBusinessAd(){
        // Uses curADIndex as set by showAdsThread. The !! calls throw if the list is null or the
        // url is null.
        var  imgurl = standADs!![curADIndex].url
        var tupian: MyImageView = findViewById<MyImageView>(R.id.standbyImage)
        if (imgurl!!.isEmpty() == false){
            // Maps the remote URL to the name of its locally cached file.
            var imagePath = ImageLoaderWithCache.getInstance()!!.getFileName(imgurl)
            // The image loader sets a picture only when called on the main thread.
            launch(UI) {
                MyApplication.displayPictureImage(tupian, imagePath)
            }
            // 记录待机广告的展示
            TerminalADShowRecordService(this).insert(TerminalADShowRecord(0, standADs!![curADIndex].guid,
                    SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()), adShowType, "1", 0))
        }
    }

    //显示当前幼儿园广告
    fun ChangeImg(){
        var imgSrc = adslist!![currAdsIndex]["filepath"]
        var tupian: MyImageView = findViewById<MyImageView>(R.id.standbyImage)
        // Only http or https paths are mapped to a cached file and shown. Any other path leaves
        // the current picture unchanged.
        if (imgSrc!!.isNotEmpty() &&
                (imgSrc.startsWith("http:/") || imgSrc.startsWith("https:/"))) {
            imgSrc = ImageLoaderWithCache.getInstance()!!.getFileName(imgSrc)

            launch(UI) {
                MyApplication.displayPictureImage(tupian, imgSrc)
            }
        }
    }

    //空闲计时器
    val Bussinesstimeing = Runnable {
        Log.i(TAG, "进入广告计时器")
        Log.i(TAG, "商业或幼儿园待机广告播放完毕")
        // The reloads it starts are asynchronous, so the check below sees the lists from earlier
        // loads.
        showStandByBusinessAD()
        if (standADs!!.size > 0 || adslist!!.size > 0){
            // The flag stops a second carousel loop from being queued while one is still running.
            if (!isStartcalculate){
                isStartcalculate = true
                singleThreadExecutor.execute(showAdsThread)
            }
        }else{
            //没有任何广告时显示默认待机图片
            launch (UI){
                MyApplication.displayPictureImage(findViewById(R.id.standbyImage), null)
                findViewById<MyImageView>(R.id.standbyImage).setBackgroundResource(0)
                findViewById<MyImageView>(R.id.standbyImage).setImageBitmap(null)
                findViewById<MyImageView>(R.id.standbyImage).setBackgroundResource(R.drawable.water)
            }
        }
    }

    /**
     * 轮播幼儿园广告及图片资源
     */

    val showAdsThread = Runnable {
        // Counts only the school-ad rounds and is used just for logging.
        var turnCount = 0
        // The loop ends only when both lists are empty. That clears isStartcalculate, so the next
        // Bussinesstimeing can start the carousel again.
        while (isStartcalculate) {
            if (standADs!!.size > 0 || adslist!!.size > 0) {
                // isBusinessAD starts false, so the first rounds show school ads. It flips to true
                // only when adslist is empty, and back to false only when standADs is empty.
                if (isBusinessAD)//显示的广告是商业广告
                {
                    Log.i(TAG, "第几次进来=========商业广告" + turnCount)
                    for (i in 0 until standADs!!.size) {
                        // dutyADsData may replace standADs during a sleep, so the index is checked
                        // against its current size, as for the school ads.
                        if (standADs!!.size > i) {
                            curADIndex = i
                            Log.i(TAG, "第" + curADIndex + "张广告" + standADs!![curADIndex].duration + "秒")
                            //执行等待动画
                            waitingAnimSet()
                            launch(UI) {
                                if (noReadCard) {
                                    ChangeBusinessAd()
                                }
                            }
                            // duration is in seconds, so "5" sleeps 5000 ms. A non-numeric value
                            // throws and ends the runnable.
                            Thread.sleep((1000 * Integer.parseInt(standADs!![curADIndex].duration)).toLong())
                        }
                    }
                    // With no business ads, the carousel switches to school ads.
                    if (standADs!!.size == 0) isBusinessAD = false
                } else {
                    turnCount++
                    Log.i(TAG, "第几次进来=========幼儿园广告" + turnCount)
                    if (adslist != null && adslist!!.size > 0) {
                        for (i in 0 until adslist!!.size) {
                            if (adslist!!.size > i) {
                                currAdsIndex = i
                                Log.i(TAG, "幼儿园广告，当前广告索引=====" + currAdsIndex + "}")
                                Log.i(TAG, "幼儿园广告，当前广告索引=====" + adslist!!.size + "}")

                                if (noReadCard) {
                                    ChangeImg()
                                }
                                Log.i(TAG, "幼儿园广告，等待时间========" + Integer.parseInt(adslist!![i]["needtimes"].toString()))
                                // needtimes is in seconds, for example "3" waits 3000 ms.
                                Thread.sleep((1000 * Integer.parseInt(adslist!![i]["needtimes"].toString())).toLong())//等待
                            }
                        }
                    } else {
                        // With no school ads, the next round shows the business ads instead.
                        isBusinessAD = true
                    }
                }
            } else {
                isStartcalculate = false
            }
        }
    }

    /**
     * Shared by every instance of every subclass.
     */
    companion object {
        // 屏幕尺寸（像素），init() 中设置
        var width: Int = 0
        var height: Int = 0
    }
}
