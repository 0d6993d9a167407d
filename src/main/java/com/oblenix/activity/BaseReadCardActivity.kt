package com.oblenix.activity

import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.oblenix.util.ImageLoaderWithCache
import com.oblenix.utils.domain.TerminalAD
import com.oblenix.view.MyImageView
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.doAsync
import java.util.concurrent.Executors

abstract class BaseReadCardActivity : AppCompatActivity() {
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
    var noReadCard: Boolean = true

    //上班广告数据
    val dutyADsData: Unit
        get() {
            // Returns at once. standADs is replaced only when the database query finishes.
            doAsync {
                var dutyHelper: ADImgDbDao = ADImgDbDao(this@BaseReadCardActivity)
                standADs = dutyHelper.queryList()
            }
        }

    //加载幼儿园广告数据
    private fun schoolADImgsData() {
        //非上班时间才执行
        if (!onduty) {
            launch {
                //解决幼儿园广告后清除某些缓存数据
                ImageLoaderWithCache.releaseImage()

            }
        }
    }

    //商业广告开始或者下一张
    fun ChangeBusinessAd(){
        var  imgurl = standADs!![curADIndex].url
        var tupian: MyImageView = findViewById(R.id.standbyImage) as MyImageView
        if (imgurl.isEmpty() == false){
            var imagePath = ImageLoaderWithCache.getInstance()!!.getFileName(imgurl)
            doAsync {
                MyApplication.displayPictureImage(tupian, imagePath)
            }
        }
    }

    //显示当前幼儿园广告
    fun ChangeImg(){
        var imgSrc = adslist!![currAdsIndex]["url"]
        var tupian: MyImageView = findViewById(R.id.standbyImage) as MyImageView
        // Only http or https URLs are mapped to a cached file name. Other values show nothing.
        if (imgSrc!!.isNotEmpty() &&
                (imgSrc.startsWith("http:/") || imgSrc.startsWith("https:/"))) {
            imgSrc = ImageLoaderWithCache.getInstance()!!.getFileName(imgSrc)

            doAsync {
                MyApplication.displayPictureImage(tupian, imgSrc)
            }
        }
    }

    //空闲计时器
    val Bussinesstimeing = Runnable {
        Log.i(TAG, "进入广告计时器")
        Log.i(TAG, "商业或幼儿园待机广告播放完毕")
        showStandByBusinessAD()
        if (standADs!!.size > 0 || adslist!!.size > 0){
            if (!isStartcalculate){
                isStartcalculate = true
                singleThreadExecutor.execute(showAdsThread)
            }
        }else{
            //没有任何广告时显示默认待机图片
            launch (UI){
                // Clears the current picture before the default background is set.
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
        var turnCount = 0
        while (isStartcalculate) {
            if (standADs!!.size > 0 || adslist!!.size > 0) {
                if (isBusinessAD)//显示的广告是商业广告
                {
                    Log.i(TAG, "第几次进来=========商业广告" + turnCount)
                    for (i in 0 until standADs!!.size) {
                        curADIndex = i
                        Log.i(TAG, "第" + curADIndex + "张广告" + standADs!![curADIndex].duration + "秒")
                        //执行等待动画
                        waitingAnimSet()
                        // This loop runs off the main thread, so the view change is posted to UI.
                        // noReadCard is checked when the post runs, not when it is queued.
                        launch(UI) {
                            if (noReadCard) {
                                ChangeBusinessAd()
                            }
                        }
                        // Duration is a string of seconds, e.g. "5" gives a 5000 ms sleep.
                        // Non-numeric text throws and ends the carousel.
                        Thread.sleep((1000 * Integer.parseInt(standADs!![curADIndex].duration)).toLong())
                    }
                } else {
                    turnCount++
                    Log.i(TAG, "第几次进来=========幼儿园广告" + turnCount)
                    if (adslist != null && adslist!!.size > 0) {
                        for (i in 0 until adslist!!.size) {
                            // adslist is read again on every pass, so the index is checked against
                            // its current size after each sleep.
                            if (adslist!!.size > i) {
                                currAdsIndex = i
                                Log.i(TAG, "幼儿园广告，当前广告索引=====" + currAdsIndex + "}")
                                Log.i(TAG, "幼儿园广告，当前广告索引=====" + adslist!!.size + "}")

                                if (noReadCard) {
                                    ChangeImg()
                                }
                                Log.i(TAG, "幼儿园广告，等待时间========" + Integer.parseInt(adslist!![i]["needtimes"].toString()))
                                Thread.sleep((1000 * Integer.parseInt(adslist!![i]["needtimes"].toString())).toLong())//等待
                            }
                        }
                    } else {
                        // With no school ads left, the carousel switches to business ads.
                        isBusinessAD = true
                    }
                }
            } else {
                // With no ads at all, the loop ends, and Bussinesstimeing can start it again.
                isStartcalculate = false
            }
        }
    }

}
