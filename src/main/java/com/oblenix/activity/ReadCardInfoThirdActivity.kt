package com.oblenix.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.oblenix.bassfunction.CheckInitData
import com.oblenix.bassfunction.ConfigTaskManager
import com.oblenix.bassfunction.Uplay
import com.oblenix.net.service.TaskService
import com.oblenix.util.DataConstants
import com.oblenix.util.DateFormatUtil
import com.oblenix.util.ImageLoaderWithCache
import com.oblenix.util.NumUtil
import com.oblenix.util.ScanGunHelper
import com.oblenix.view.CameraSurfacePreview
import com.oblenix.view.MyImageView
import com.oblenix.view.MyImageViewSecond
import com.oblenix.view.MyVideoView

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

import permissions.dispatcher.RuntimePermissions

/**
 * Card-reading screen. Card numbers arrive by broadcast, either from the reader or from scan-gun
 * barcodes. Each card is matched against the personnel map, then the screen shows, announces and
 * photographs the result.
 */
@RuntimePermissions
@SuppressLint("SimpleDateFormat")
class ReadCardInfoThirdActivity : BaseReadCardActivity(), ScanGunHelper.OnScanSuccessListener {
    /**
     * Scanned barcodes go through the same "action_readCard" broadcast as a physical card. Only
     * the one listed barcode maps to a real card number. Every other barcode sends the fixed
     * fallback number.
     */
    override fun onSuccess(barcode: String) {
        when (barcode) {

            "https//contact.example/ExampleQrCode0001"  -> {
                val readCard = Intent("action_readCard")
                readCard.putExtra("card", "0001828775")
                sendBroadcast(readCard)
            }
            else -> {
                val readCard = Intent("action_readCard")
                readCard.putExtra("card", "0000000000")
                sendBroadcast(readCard)
            }
        }
    }

    /**
     * 扫码枪的按键事件交给ScanGunHelper解析
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Only events from the scan-gun device are consumed. Returning true keeps them from
        // reaching focused views. All other key events go through normal dispatch.
        if (event!!.device.name == DataConstants.CODE_DEVICE_NAME) {
            ScanGunHelper.instance!!.analysisKeyEvent(event, this)
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    internal var thisTimes: Long = 0
    private val TAG = ReadCardInfoThirdActivity::class.java!!.getSimpleName()


    private var context: Context? = this
    /**
     * 启动读取广告线程,及下载广告图片线程
     */
    var InitADDataThread: Thread = Thread(Runnable { readCardAdData() })

    @SuppressLint("HandlerLeak")
    private val handler = ReadCardInfoThirdActivityHandler(this@ReadCardInfoThirdActivity)


    /**
     * 注册广播接收者
     */
    var broadcastReceiver: BroadcastReceiver= ReadCardInfoThirdActivityBroadcastReceiver(this@ReadCardInfoThirdActivity)


    private val TimeThread: Thread = Thread(ReadCardInfoThirdActivityTimeThread(this@ReadCardInfoThirdActivity))


    /**
     * 触发摄像头的handler
     */
    @SuppressLint("HandlerLeak")
    internal var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            //将捕获的一帧图片显示在预览界面上
            (findViewById(R.id.cameraImg) as MyImageViewSecond).setImageBitmap(msg.obj as Bitmap)
            if (msg.obj != null) {
                Log.i(TAG, "================123456$")
            }
            Log.i(TAG, "================123$")
            (findViewById(R.id.cameraTimeLayout) as LinearLayout).visibility = View.VISIBLE
            (findViewById(R.id.cameraTime) as TextView).text = DateFormatUtil.dateFormat4()

        }
    }

    /**
     * 初始化方法
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_readcardinfo)
        myVideoViews = findViewById(R.id.myVideoView) as MyVideoView
        this.context = this
        initCreate(context!!)
        initmain()
        ConfigTaskManager(this.context)
    }

    private fun initmain() {
        ActivityControl.add(this)
        // TimeThread runs at once and then every 10 seconds, until executorService is shut down in
        // onDestroy.
        executorService.scheduleAtFixedRate(TimeThread, 0, 10, TimeUnit.SECONDS)
        executorThread.execute(InitADDataThread)
        DataConstants.activityState = 1
        uplay = Uplay(configinfo, handler, context!!, myVideoViews)
        if (configinfo != null) {
            // Turns the configured percentage into a 0-15 level using integer division, so "60"
            // gives 9 and "99" gives 14. A value that is not a number makes parseInt throw.
            uplay!!.setVoice(Integer.parseInt(configinfo!!.readVolum)*15/100)
        }
        regBroadcastReceiver()
        CheckInitData.setOK(true)
        myVideoViews.setOnCompletionListener { player -> uplay!!.listen() }
        showStandByBusinessAD()
        // Ads from adslist show first at 1-second intervals. Then each item in standADs shows
        // after a 1-second delay. standADs must not be null here.
        launch(context = CommonPool) {
            for (item in adslist) {
                val hashMap = item as HashMap<String, Any>
                MyApplication.displayPictureImage(
                    findViewById(R.id.standbyImage) as MyImageView, hashMap["filepath"] as String?
                )
                delay(1000)
            }
            for (item in standADs!!) {
                delay(1000)
                MyApplication.displayPictureImage(
                    findViewById(R.id.standbyImage) as MyImageView, item.url
                )
            }
        }
    }

    /**
     * 挂失卡
     */
   fun LoseCard() {
        Log.i(TAG, "报读方式========" + sp.getReadMode())
        if ((findViewById(R.id.noacceptImg) as LinearLayout).visibility == View.GONE) {
            (findViewById(R.id.noacceptImg) as LinearLayout).visibility = View.VISIBLE
        }
        (findViewById(R.id.noacceptImg) as LinearLayout).setBackgroundResource(R.drawable.lose)
        // Only the first rejection in a row hides the card info and resets acceptCount. Later
        // rejections update just the card number text. Lost cards show in red, unauthorized cards
        // in yellow.
        if (noAcceptCount == 0) {
            noAcceptCount++
            acceptCount = 0
            (findViewById(R.id.cardInfoLayout) as LinearLayout).setVisibility(View.GONE)
        }
        (findViewById(R.id.no_accept_no) as TextView).text = "卡号: " + CARDNO
        (findViewById(R.id.no_accept_no) as TextView).setTextColor(Color.RED)
    }

    /**
     * 识别到非授权卡
     */
   fun NoAccept() {
        Log.i(TAG, "为授权卡界面")
        if ((findViewById(R.id.noacceptImg) as LinearLayout).visibility == View.GONE) {
            (findViewById(R.id.noacceptImg) as LinearLayout).visibility = View.VISIBLE
        }
        (findViewById(R.id.noacceptImg) as LinearLayout).setBackgroundResource(R.drawable.noaccept)
        if (noAcceptCount == 0) {
            noAcceptCount++
            acceptCount = 0
            (findViewById(R.id.cardInfoLayout) as LinearLayout).setVisibility(View.GONE)
        }
        (findViewById(R.id.no_accept_no) as TextView).text = "卡号: " + CARDNO
        (findViewById(R.id.no_accept_no) as TextView).setTextColor(Color.YELLOW)
    }

    /**
     * 读卡成功后显示
     *
     * @param headfile
     */
   fun FheadImgUpdate(headfile: File?) {
        if (headfile != null) {//加载头像
            Log.i(TAG, " 加载头像时间不是null")
            // The head image is decoded at 144 by 220. If loading fails, the default image is
            // shown.
            val b = ImageLoaderWithCache.loadHeadImage(headfile!!.path, 144, 220)
            thisTimes = System.currentTimeMillis()
            if (b != null) {
                (findViewById(R.id.FheadPic) as MyImageViewSecond).setImageBitmap(b)
            } else {
                (findViewById(R.id.FheadPic) as MyImageViewSecond).setImageResource(defaultBitmap)
            }
        } else {
            Log.i(TAG, " 加载头像时间是null")
            (findViewById(R.id.FheadPic) as MyImageViewSecond).setImageResource(defaultBitmap)
        }
    }

    /**
     * //测试卡
     */
   fun testCard() {
        showView("测试卡")
        Log.i(TAG, "报读方式========" + sp.getReadMode())
        // In read mode 1, words are queued as a map whose "code" and "command" are empty.
        // Otherwise they are spoken directly, and only when speeks is true.
        if (sp.getReadMode() == 1) {
            val speek = HashMap<String, String>()
            speek.put("words", "测试卡")
            speek.put("code", "")
            speek.put("command", "")
            TaskService.queue!!.add(speek)
            Log.i(TAG, "添加队列========" + speek.get("words"))
        } else {
            if (TaskService.speeks)
                TaskService.speak("测试卡", null, null)
        }
        takepic("出厂测试")
    }

    /**
     * 未授权卡播报
     */
   fun NoAcceptSpeek() {
        Log.i(TAG, "报读方式========" + sp.getReadMode())
        if (sp.getReadMode() == 1) {
            val speek = HashMap<String, String>()
            speek.put("words", "无效卡")
            speek.put("code", "")
            speek.put("command", "")
            TaskService.queue!!.add(speek)
            Log.i(TAG, "添加队列========" + speek.get("words"))
        } else {
            if (TaskService.speeks)
                TaskService.speak("无效卡", null, null)
        }

        // Takes three pictures. Each file name is the capture second plus two random digits, which
        // keeps the names apart.
        for (i in 0..2) {
            takepic("无效卡")
        }
    }

    /**
     * 拍照
     *
     * @param mode 拍照的状态 如无效卡等
     */
    private fun takepic(mode: String) {
        // No picture is taken, and no folder is created, unless both the preview and its camera
        // exist.
        if (mCameraSurPreview != null) {
            if (mCameraSurPreview!!.mCamera != null) {
                val file1 = File(resources.getString(R.string.dir_path) + "/TakePictures/")
                if (!file1.exists()) {//判断文件夹是否存在,如果不存在则创建文件夹
                    file1.mkdirs()
                }
                val fileDate = File(
                    pathUtill.dirPath + "/TakePictures/"
                            + DateFormatUtil.dateFormat2() + "/" + mode
                )
                if (!fileDate.exists()) {//判断文件夹是否存在,如果不存在则创建文件夹
                    fileDate.mkdirs()
                }
                // File name pattern: <dir>/TakePictures/<date>/<mode>/_yyyyMMddHHmmss plus two
                // random digits, ending in .jpg.
                mCameraSurPreview!!.filename=(pathUtill.getDirPath() + "/TakePictures/"
                        + DateFormatUtil.dateFormat2() + "/" + mode + "/_"
                        + SimpleDateFormat("yyyyMMddHHmmss").format(Date())
                        + NumUtil.getTwoRandomNum() + ".jpg")
                mCameraSurPreview!!.TakePic()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Log.i(TAG, "onStart")
    }

    /**
     * 初始化方法--启动摄像头,预览界面显示,获取连续帧的句柄
     */
    override fun onResume() {
        super.onResume()
        // A new preview is created and attached only when there is none or its camera has been
        // released. onPause removes the view from the layout.
        if (mCameraSurPreview == null || mCameraSurPreview!!.mCamera == null) {
            mCameraSurPreview = CameraSurfacePreview(context, mHandler)
            (findViewById(R.id.camera_preview) as LinearLayout).addView(this.mCameraSurPreview)
        }
    }

    /**
     * 注册广播
     */
   fun regBroadcastReceiver() {
        val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        intentFilter.addAction("action_readCard")
        intentFilter.addAction("action_standBy")
        intentFilter.addAction("action_standBy_restart")
        intentFilter.addAction("action_standBy_byuplay")
        intentFilter.addAction("action_get_info")
        intentFilter.addAction("action_refresh_notice")
        intentFilter.addAction("action_config")
        intentFilter.addAction("clear_wait_path")
        intentFilter.addAction("clear_card_info")
        intentFilter.addAction(VISIBLE_PLAYVIEW)
        intentFilter.addAction(PATH_ACTION)
        intentFilter.addAction(USB_REMOVE)
        intentFilter.addAction("action_refresh_readCardAD")
        intentFilter.addAction("action_refresh_standAD")
        intentFilter.addAction("action_refresh_noUploadRecord")
        intentFilter.addAction("action_refresh_center_layout")
        registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * 取消注册广播
     */
   fun unRegBroadcastReceiver() {
        unregisterReceiver(broadcastReceiver)
    }

    /**
     * 设置视图显示
     */
    fun setPlayViewVIS() {
        (findViewById(R.id.ReadCardView) as FrameLayout).setVisibility(View.GONE)
        setBusinessAD(false)
        MyApplication.displayPictureImage(findViewById(R.id.standbyImage) as MyImageView, null)
        (findViewById(R.id.standbyImage) as MyImageView).setBackgroundResource(0)
        (findViewById(R.id.standbyImage) as MyImageView).setImageBitmap(null)
        (findViewById(R.id.standbyImage) as MyImageView).setVisibility(View.GONE)
        floatLayout!!.setVisibility(View.GONE)
        (findViewById(R.id.playView) as LinearLayout).setVisibility(View.VISIBLE)
    }

    /**
     * 启动倒计时  一次 3分钟
     */
    fun doShow() {
        if (!isStartBussiness) {
            isStartBussiness = true
            // The isStartBussiness flag keeps repeated calls from stacking a second 180-second
            // schedule. The first run starts immediately.
            executorService.scheduleAtFixedRate(bussinesstimeing, 0, 180, TimeUnit.SECONDS)
        }
    }

    /**
     * 离开页面时标记页面状态并移除摄像头预览
     */
    override fun onPause() {
        super.onPause()
        DataConstants.activityState = 0
        Log.i(TAG, "onPause")
        (findViewById(R.id.camera_preview) as LinearLayout).removeView(mCameraSurPreview)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy")
        // Receivers and pending handler messages are cleared before the camera and executors are
        // torn down. The method ends by terminating the process.
        if (findViewById(R.id.cameraImg) != null) {
            (findViewById(R.id.cameraImg) as MyImageViewSecond).setImageBitmap(null)
        }
        pageService.closeDB()
        adRecordService.closeDB()
        unRegBroadcastReceiver()
        myHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
        uplay!!.destroy()
        System.gc()
        stopService()
        if (mCameraSurPreview != null) {
            mCameraSurPreview!!.destoryCamera()
        }
        ImageLoaderWithCache.releaseImage()
        executorService?.shutdown()
        singleThreadExecutor?.shutdown()
        executorThread?.shutdown()
        // Static state is reset here because it outlives this activity instance.
        width=0
        height=0
        Uplay.setPlay(false)
        isStartBussiness = false
        initStartTime = 0
        System.exit(0)
        Process.killProcess(Process.myPid())
    }

    /**
     * 读取数据的线程
     */
    inner class PersonInfoThread : Thread() {

        override fun run() {
            super.run()
            val date = DateFormatUtil.dateFormat()
            thisTimes = System.currentTimeMillis()
            // The personnel map is loaded on the first read if it is still null. If loading leaves
            // it null, every card falls through to the test-card check or the invalid-card path.
            if (infomaplist == null) initInfoData()
            if (infomaplist != null) {
                val info = infomaplist!!.get(cardNo)
                print("信息:" + info + "\n")
                // A card counts as known only if the map holds an entry for it and that entry's
                // cardNo is equal to it.
                if (info != null && cardNo == info.cardNo) {//是否存在该用户
                    print("卡号:" + info.cardNo + "\n")
                    // Any cardState other than "1" goes to the lost-card branch, which announces
                    // and shows the lost-card screen.
                    if (info.cardState == "1") {//验证用户是否禁用
                        // With CPU mode 2, one of the two byte arrays is written, chosen by the
                        // open side, followed by a newline byte (10). An IOException is only
                        // printed, and the read continues.
                        if (DataConstants.CPU == 2) {
                            try {
                                if (TaskService.isLeftOpen) {
                                    TaskService.mOutputStream2!!.write(lmj)
                                } else {
                                    TaskService.mOutputStream2!!.write(rmj)
                                }
                                TaskService.mOutputStream2!!.write(10)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }

                        Log.i(TAG, "时间差======循环时间===" + (System.currentTimeMillis() - thisTimes))
                        cardname = info.name!!
                        depart = info.depat!!
                        fnames = info.fName
                        fheadurl = info.fHeadImg
                        birthday = info.birthday
                        personType = info.personType
                        aliases = info.aliases//别名
                        clsAliases = info.clsAliases//别名
                        clsGuid = info.clsGuid
                        code = info.code
                        if (!TextUtils.isEmpty(birthday)) {
                            // Expects a "yyyy-MM-dd HH..." form, so "1990-05-12 08:00:00" becomes
                            // "05-12". The value needs a space after index 5.
                            if(birthday!!.length>5) {
                                birthday = birthday!!.substring(5, birthday!!.lastIndexOf(" "))
                            }
                        }

                        headimgurl = info.headImg
                        thisTimes = System.currentTimeMillis()
                        // run() works off the main thread, so view changes are posted to the UI
                        // dispatcher.
                        launch(UI) {//主线程
                            myVideoViews.pause()
                        }

                        if (mCameraSurPreview != null && mCameraSurPreview!!.mCamera != null) {
                            Log.i(TAG, "进来拍照======mCameraSurPreview且mCamera不为空ClsAliases$clsAliases")
                            val file1 = File(
                                resources.getString(R.string.dir_path)
                                        + "/TakePictures/"
                            )
                            if (!file1.exists()) {//判断文件夹是否存在,如果不存在则创建文件夹
                                file1.mkdirs()
                            }
                            val fileDate = File(
                                pathUtill.dirPath + "/TakePictures/"
                                        + DateFormatUtil.dateFormat2() + "/"
                                        + info.depat
                            )
                            if (!fileDate.exists()) {//判断文件夹是否存在,如果不存在则创建文件夹
                                fileDate.mkdirs()
                            }
                            // The file name and the capture are set as one step under the write
                            // lock, so no other writer can change the file name between setting it
                            // and the picture being taken.
                            rwl.writeLock().lock()
                            val fileName = (pathUtill.dirPath + "/TakePictures/"
                                    + DateFormatUtil.dateFormat2() + "/"
                                    + info.depat + "/"
                                    + (if (!TextUtils.isEmpty(info.name)) info.name else "")
                                    + "_" + SimpleDateFormat("yyyyMMddHHmmss").format(Date())
                                    + NumUtil.getTwoRandomNum()
                                    + info.cardNo
                                    + ".jpg")
                            mCameraSurPreview!!.filename=(fileName)
                            mCameraSurPreview!!.TakePic()
                            Log.i(TAG, "filename$fileName")
                            Log.i(TAG, "filenameaaaa$a")
                            rwl.writeLock().unlock()
                            // When no camera is available, the record is still saved, with an
                            // empty picture path.
                            if (personType != "2" && personType != "3") {//白名单不上传照片和记录
                                saveCardRecord(date, cardNo, info.name!!, fileName, depart)
                            }
                        } else {
                            Log.i(TAG, "进来拍照======mCameraSurPreview或mCamera为空")
                            if (personType != "2" && personType != "3") {//白名单不上传照片和记录
                                saveCardRecord(date, cardNo, info.name!!, "", depart)
                            }
                        }
                        Log.i(TAG, "type${personType!!}")
                        // Keeps the part after the last slash, so "a/b/c.jpg" gives "c.jpg". A
                        // path without a slash stays whole. A null value or the text "null"
                        // becomes the file name "null".
                        fileNameHead=(if (headimgurl != null && headimgurl != "null")headimgurl!!.substring(headimgurl!!.lastIndexOf("/") + 1) else "null")//获取拍照的文件名
                        fileNameFHead=(if (fheadurl != null && fheadurl != "null")fheadurl!!.substring(fheadurl!!.lastIndexOf("/") + 1) else "null")//获取拍照的文件名

                        val headfile = File(resources.getString(R.string.dir_path)+ "HeadImg/" + fileNameHead)
                        val FHeadfile = File(resources.getString(R.string.dir_path)+ "HeadImg/" + fileNameFHead)
                        // The two head images load on separate threads so neither waits for the
                        // other. The second task receives both files.
                        Thread(ReadCardInfoThirdActivityPersonInfoThreadRun2(this@PersonInfoThread, headfile)).start()
                        Thread(
                            ReadCardInfoThirdActivityPersonInfoThreadRun3(
                                this@PersonInfoThread,
                                FHeadfile,
                                headfile
                            )
                        ).start()
                        val end_time = System.currentTimeMillis()
                        Log.i(TAG, "消耗时间==============" + (end_time - thisTimes))
                        return
                    } else {
                        // oldCardNo is compared with the previous CARDNO, not with the new cardNo.
                        // Say card A is swiped after card B: the count resets to 1, then rises to
                        // 2, and A is announced. A second swipe of A also lands on 2 and is
                        // announced. From the third swipe of A in a row the count is 3 or more and
                        // the announcement is skipped.
                        if (oldCardNo != CARDNO) {
                            sameCardNoCount = 1
                        }
                        oldCardNo = CARDNO
                        // CARDNO is also set for unknown cards and left unchanged for the test
                        // card, so both paths feed into the comparison above.
                        CARDNO = cardNo //设置成新卡号,需要在前面赋值给oldCard
                        sameCardNoCount++
                        Log.i(TAG, "================重复卡$sameCardNoCount")
                        if (sameCardNoCount < 3) {
                            if (sp.getReadMode() == 1) {
                                val speek = HashMap<String, String>()
                                speek.put("words", "挂失卡")
                                speek.put("code", "")
                                speek.put("command", "")
                                TaskService.queue!!.add(speek)
                            } else {
                                if (TaskService.speeks)
                                    TaskService.speak("挂失卡", null, null)
                            }
                        }
                        launch (UI){//主线程
                            LoseCard()
                        }
                        return
                    }
                }
            }

            //是否刷的大卡
            if (cardNo == "0001550996") {
                launch (UI){//主线程
                    (findViewById(R.id.mainView)).visibility=View.GONE
                    (findViewById(R.id.testCard) as RelativeLayout).visibility = View.VISIBLE
                    (findViewById(R.id.testNo) as TextView).text = "卡号:"
                    (findViewById(R.id.testNoNum) as TextView).text = cardNo
                }
                return
            }

            CARDNO = cardNo //设置成新卡号,需要在前面赋值给oldCard

            launch (UI){//主线程
                myVideoViews.pause()
                (findViewById(R.id.mainView)).visibility=View.GONE
                (findViewById(R.id.noaccept))?.visibility=View.VISIBLE
                (findViewById(R.id.noacceptImg)).visibility = View.VISIBLE
                (findViewById(R.id.noacceptImg)).setBackgroundResource(R.drawable.noaccept)
                (findViewById(R.id.no_accept_no)!! as TextView).text = "卡号:  $CARDNO"
                (findViewById(R.id.no_accept_nos)!! as TextView).text = CARDNO
            }
            // Speech and the error sound run on executorThread so this reading thread is not
            // blocked. They are skipped entirely when speeks is false.
            if (TaskService.speeks)
                executorThread.execute {
                    TaskService.speak("无效卡", null, null)
                    TaskService.ocx(true,R.raw.spkerr,waitCode)
                }
        }
    }

    companion object {

        lateinit var myVideoViews: MyVideoView

        var photoList: List<String> = ArrayList()

    }

}
