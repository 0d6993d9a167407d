/*
 * Runs a card-reading terminal screen that turns each card number into an on-screen result, a
 * spoken greeting or warning, a camera picture and a stored check record, and shows ads, notices
 * and a floating clock while idle. A card number arrives through the "action_readCard" broadcast;
 * scan-gun barcodes are turned into that same broadcast by onSuccess. PersonInfoThread looks the
 * number up in the cached person map and follows one of four paths: active, lost (a cardState
 * other than "1"), one fixed test number, or invalid. Each path hands its screen changes to the UI
 * coroutine and its speech to TaskService. The paths share mutable fields across reads and
 * threads: CARDNO, oldCardNo, sameCardNoCount, acceptCount, noAcceptCount and the current person's
 * data. onCreate must run initCreate before initmain, because initmain needs the configuration,
 * services and video view that initCreate and onCreate set up.
 */
package com.oblenix.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Process
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.oblenix.bassfunction.CheckInitData
import com.oblenix.bassfunction.ConfigTaskManager
import com.oblenix.bassfunction.Uplay
import com.oblenix.db.service.CheckRecordsService
import com.oblenix.db.service.PersonInfoService
import com.oblenix.db.service.ReadCardTimeService
import com.oblenix.db.service.SinglePageService
import com.oblenix.db.service.TerminalADService
import com.oblenix.db.service.TerminalADShowRecordService
import com.oblenix.net.service.TaskService
import com.oblenix.util.AnimUtil
import com.oblenix.util.DataConstants
import com.oblenix.util.DateFormatUtil
import com.oblenix.util.ImageLoaderWithCache
import com.oblenix.util.NumUtil
import com.oblenix.util.PathUtil
import com.oblenix.util.ScanGunHelper
import com.oblenix.util.SharePreferenceUtil
import com.oblenix.utils.domain.CheckRecrds
import com.oblenix.utils.domain.ConfigInfo
import com.oblenix.utils.domain.Information
import com.oblenix.utils.domain.ReadList
import com.oblenix.utils.domain.TerminalADShowRecord
import com.oblenix.view.AutoScrollTextView
import com.oblenix.view.CameraSurfacePreview
import com.oblenix.view.MyImageView
import com.oblenix.view.MyImageViewSecond
import com.oblenix.view.MyVideoView

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

import permissions.dispatcher.RuntimePermissions

/**
 * Implementing ScanGunHelper.OnScanSuccessListener lets dispatchKeyEvent hand scanner key events
 * to ScanGunHelper, which reports each finished barcode back through onSuccess.
 */
@RuntimePermissions
@SuppressLint("SimpleDateFormat")
class ReadCardInfoThirdActivity : BaseReadCardActivity(), ScanGunHelper.OnScanSuccessListener {
    /**
     * Maps a scanned barcode to a card number and re-enters the normal card path by broadcasting
     * it, so scanned and swiped cards follow the same handling. One known barcode gets its own
     * fixed number; every other barcode gets a second fixed number.
     */
    override fun onSuccess(barcode: String) {
        when (barcode) {

            "https//contact.example/ExampleQrCode0001"  -> {
                // "action_readCard" is one of the actions regBroadcastReceiver adds to the filter,
                // so this activity's own receiver picks up the broadcast.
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
        // Only key events from the device named DataConstants.CODE_DEVICE_NAME are taken over.
        // They are consumed by returning true, so focused views never see the scanner's
        // keystrokes; every other device falls through to normal dispatch. The !! throws if the
        // event is null.
        if (event!!.device.name == DataConstants.CODE_DEVICE_NAME) {
            ScanGunHelper.instance.analysisKeyEvent(event, this)
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Millisecond timestamp reset in FheadImgUpdate and PersonInfoThread; in the code shown it is
     * read only to log elapsed times.
     */
    internal var thisTimes: Long = 0

    /** U盘及播放界面的广播 */
    val PATH_ACTION = "android.intent.action.paths"
    val USB_REMOVE = "android.intent.action.usbremove"
    /**
     * These three action strings are added to the intent filter in regBroadcastReceiver together
     * with the literal actions listed there.
     */
    val VISIBLE_PLAYVIEW = "action_visible_playview"

    /** handler 的消息，须与 Uplay 中的相同 */
    val UPDATE_VIDEO_NAME = 11
    val UPDATE_PHOTO_NAME = 12
    val PLAYVIEW_VISIBLE = 13
    val STAND_DEFAULT_IMG = 18
    val STAND_IMG_BG = 19
    val TOAST_MESSAGE = 20
    val PLAY_VIEW_VIS = 21
    val UPLAY_PHOTO_UPDATE = 24

    // 定时器服务线程（时间、待机广告）及线程池
    val executorService: ScheduledExecutorService = Executors.newScheduledThreadPool(3)
    /**
     * Unbounded cached pool for one-off work: ad loading at start-up, greeting AcceptThreads,
     * wait-animation checks and the invalid-card sound. onDestroy shuts it down along with
     * executorService.
     */
    val executorThread: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Created in initmain and used with !! in action_standBy and onDestroy, so those must not run
     * before initmain.
     */
    var uplay: Uplay? = null
    /**
     * Copied from ConfigTaskManager.info in initCreate and may stay null; initmain,
     * cardinfo_update and waitingAnimSet check it before use.
     */
    var configinfo: ConfigInfo? = null
    /**
     * readMode 1 queues speech maps on TaskService.queue, and any other value calls
     * TaskService.speak directly. partitionRead picks the zone command format in checkCode.
     */
    lateinit var sp: SharePreferenceUtil
    lateinit var pathUtill: PathUtil
    lateinit var pageService: SinglePageService
    lateinit var adRecordService: TerminalADShowRecordService
    private lateinit var adService: TerminalADService
    private lateinit var infoService: PersonInfoService
    private lateinit var checkRecordsService: CheckRecordsService
    private lateinit var timeService: ReadCardTimeService
    /**
     * In the code shown, this handler is only cleared in onDestroy.
     */
    val myHandler = Handler()
    /**
     * Built in onResume when there is no preview or its camera is null, and removed from the
     * layout in onPause. takepic and PersonInfoThread take pictures only while both the preview
     * and its camera are non-null.
     */
    var mCameraSurPreview: CameraSurfacePreview? = null

    // 悬浮时钟及无网络提示
    var floatLayout: LinearLayout? = null
    /**
     * Taken from the floating layout in createFloatView, which is a separate window and not part
     * of the activity's content view.
     */
    var timeT: TextView? = null
    var dateT: TextView? = null
    /**
     * Stays null until createCenterView inflates it.
     */
    var center_layout: View? = null

    // 上午、下午的刷卡广告
    var amADUrl: String? = ""
    /**
     * Set by readCardAdData to the first morning or afternoon ad's url, or "" when there is none.
     */
    var pmADUrl: String? = ""

    // 人员信息，按卡号
    var infomaplist: HashMap<String, Information>? = null

    /**
     * These two act as a pair of flags rather than counters. Whichever result path runs sets its
     * own flag to 1 and the other to 0, so layout switching happens only when the result kind
     * changes. action_standBy resets both to 0.
     */
    var acceptCount = 0
    var noAcceptCount = 0
    // 上一张卡号、再上一张卡号及同一张卡连续刷的次数
    var CARDNO: String? = ""
    /**
     * oldCardNo takes CARDNO's old value before CARDNO is overwritten, so it trails by one read.
     * sameCardNoCount is reset to 1 when the two differ and drives the repeat limit on
     * announcements.
     */
    var oldCardNo: String? = ""
    var sameCardNoCount = 1
    /**
     * This is a drawable resource id passed to setImageResource, not a Bitmap.
     */
    val defaultBitmap = R.drawable.head
    var startTime: Long = 0
    var photoName: String? = null
    // 错误提示音等待播报结束的最长时间（毫秒）
    val waitCode = 3000

    // 当前刷卡人信息
    var cardNo: String? = ""
    /**
     * PersonInfoThread fills these current-person fields on a worker thread. cardinfo_update,
     * AcceptThread, replaceTemp and head_img_update then read them on other threads, so a
     * following card can overwrite them while the earlier card is still being shown or spoken.
     */
    var cardname: String = ""
    var depart: String = ""
    var fnames: String? = null
    var birthday: String? = null
    var personType: String? = null
    var aliases: String? = null
    var clsAliases: String? = null
    var clsGuid: String? = null
    var code: String? = null
    var headimgurl: String? = null
    var fheadurl: String? = null
    var fileNameHead: String? = null
    var fileNameFHead: String? = null
    /**
     * Only the write lock is used: PersonInfoThread holds it while it sets the preview's filename
     * and calls TakePic.
     */
    val rwl = ReentrantReadWriteLock()

    // 开门指令（左、右通道）
    val lmj = byteArrayOf(0x01)
    /**
     * PersonInfoThread writes one of these to TaskService.mOutputStream2, followed by byte 10,
     * when DataConstants.CPU is 2, choosing by TaskService.isLeftOpen.
     */
    val rmj = byteArrayOf(0x02)
    // 分区报读指令
    val a = byteArrayOf(0x01, 0x00, 0x0D)
    /**
     * checkCode overwrites index 3 of b with the person's zone code before every write, so b is
     * shared mutable state; oldPartitionCode likewise rewrites a[0].
     */
    val b = byteArrayOf(0xAA.toByte(), 0x03, 0x00, 0x00, 0xFF.toByte())
    /**
     * oldPartitionCode rewrites c[0] for codes 5 to 8, and the change persists between cards.
     */
    val c = byteArrayOf(0x10, 0x00, 0x0D)
    /**
     * Passed as the command with every greeting, both in the queued map and in the direct
     * TaskService.speak call.
     */
    val cc = byteArrayOf(0xAA.toByte(), 0x03, 0x00, 0x00, 0xFE.toByte())
    /**
     * oldPartitionCode rewrites d[1] for codes 9 to 12.
     */
    val d = byteArrayOf(0x00, 0x01, 0x0D)
    /**
     * In the code shown, only waitingAnimSet touches this field: it hands it to AnimUtil, or
     * cancels and nulls it when the effect is 0.
     */
    private var standAnim: Animation? = null
    override val TAG = ReadCardInfoThirdActivity::class.java.getSimpleName()


    /**
     * Set to this at construction and again in onCreate. It is declared nullable but always read
     * with !!.
     */
    internal var context: Context? = this
    /**
     * 启动读取广告线程,及下载广告图片线程
     */
    var InitADDataThread: Thread = Thread(Runnable { readCardAdData() })

    /**
     * Passed to Uplay in initmain; its message codes are the constants above. onDestroy removes
     * its pending messages.
     */
    @SuppressLint("HandlerLeak")
    private val handler = ReadCardInfoThirdActivityHandler(this@ReadCardInfoThirdActivity)


    /**
     * 注册广播接收者
     */
    var broadcastReceiver: BroadcastReceiver= ReadCardInfoThirdActivityReceiver(this@ReadCardInfoThirdActivity)


    /**
     * The scheduled executor calls this Thread's run method every 10 seconds from initmain; start
     * is never called on it.
     */
    private val TimeThread: Thread = Thread(TimeThreadTask(this@ReadCardInfoThirdActivity))


    /**
     * 触发摄像头的handler
     */
    @SuppressLint("HandlerLeak")
    internal var mHandler: Handler = object : Handler() {
        // CameraSurfacePreview receives this handler in onResume. Each message carries a captured
        // frame as a Bitmap in msg.obj, which is shown in cameraImg and stamped with the current
        // time.
        override fun handleMessage(msg: Message) {
            //将捕获的一帧图片显示在预览界面上
            (findViewById<MyImageViewSecond>(R.id.cameraImg)).setImageBitmap(msg.obj as Bitmap)
            if (msg.obj != null) {
                Log.i(TAG, "================123456$")
            }
            Log.i(TAG, "================123$")
            (findViewById<LinearLayout>(R.id.cameraTimeLayout)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.cameraTime)).text = DateFormatUtil.dateFormat4()

        }
    }

    /**
     * 初始化方法
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters. setContentView must come before any findViewById. The companion's
        // myVideoViews must be set before initmain reads it. initCreate must run before initmain
        // because it sets configinfo, sp and the services.
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_readcardinfo)
        myVideoViews = findViewById<MyVideoView>(R.id.myVideoView)
        this.context = this
        initCreate(context!!)
        initmain()
        ConfigTaskManager(this.context!!)
    }

    /**
     * Starts the periodic clock task and the ad loader, builds Uplay, registers the receiver and
     * starts a one-pass slideshow of the standby images.
     */
    private fun initmain() {
        ActivityControl.add(this)
        // Initial delay 0, then every 10 seconds, on the three-thread scheduled pool.
        executorService.scheduleAtFixedRate(TimeThread, 0, 10, TimeUnit.SECONDS)
        executorThread.execute(InitADDataThread)
        // Set back to 0 in onPause.
        DataConstants.activityState = 1
        uplay = Uplay(configinfo, handler, context!!, myVideoViews)
        // U盘文件列表，及已插入的U盘 (/mnt/usbhost1) 的播放
        uplay!!.initData()
        if (configinfo != null) {
            // Scales the configured percentage to a 0 to 15 range with integer division: "60"
            // gives 9 and "50" gives 7. A non-numeric readVolum throws here.
            uplay!!.setVoice(Integer.parseInt(configinfo!!.readVolum)*15/100)
        }
        regBroadcastReceiver()
        CheckInitData.isOK = true
        // When a video finishes, Uplay.listen is called.
        myVideoViews.setOnCompletionListener { player -> uplay!!.listen() }
        showStandByBusinessAD()
        // Runs on the background pool. It shows each adslist entry's "filepath" and then each
        // standADs url once, one second apart; it does not loop. A null adslist throws inside the
        // coroutine.
        launch(context = CommonPool) {
            for (item in adslist!!) {
                MyApplication.displayPictureImage(
                    findViewById<MyImageView>(R.id.standbyImage), item["filepath"]
                )
                delay(1000)
            }
            for (item in standADs!!) {
                delay(1000)
                MyApplication.displayPictureImage(
                    findViewById<MyImageView>(R.id.standbyImage), item.url
                )
            }
        }
    }

    /**
     * 挂失卡
     */
   fun LoseCard() {
        // Shows the lost-card panel with the lose background and the card number in red. LoseCard
        // and NoAccept differ only in the background drawable and the text colour.
        Log.i(TAG, "报读方式========" + sp.readMode)
        if ((findViewById<LinearLayout>(R.id.noacceptImg)).visibility == View.GONE) {
            (findViewById<LinearLayout>(R.id.noacceptImg)).visibility = View.VISIBLE
        }
        (findViewById<LinearLayout>(R.id.noacceptImg)).setBackgroundResource(R.drawable.lose)
        // noAcceptCount is 0 only when the last result shown was an accepted card, or after
        // standby. Only then is the card-info layout hidden and the accepted flag cleared, so
        // repeated rejections leave the layout alone.
        if (noAcceptCount == 0) {
            noAcceptCount++
            acceptCount = 0
            (findViewById<LinearLayout>(R.id.cardInfoLayout)).setVisibility(View.GONE)
        }
        (findViewById<TextView>(R.id.no_accept_no)).text = "卡号: " + CARDNO
        (findViewById<TextView>(R.id.no_accept_no)).setTextColor(Color.RED)
    }

    /**
     * 识别到非授权卡
     */
   fun NoAccept() {
        // Same flow as LoseCard, with the noaccept background and the card number in yellow.
        Log.i(TAG, "为授权卡界面")
        if ((findViewById<LinearLayout>(R.id.noacceptImg)).visibility == View.GONE) {
            (findViewById<LinearLayout>(R.id.noacceptImg)).visibility = View.VISIBLE
        }
        (findViewById<LinearLayout>(R.id.noacceptImg)).setBackgroundResource(R.drawable.noaccept)
        if (noAcceptCount == 0) {
            noAcceptCount++
            acceptCount = 0
            (findViewById<LinearLayout>(R.id.cardInfoLayout)).setVisibility(View.GONE)
        }
        (findViewById<TextView>(R.id.no_accept_no)).text = "卡号: " + CARDNO
        (findViewById<TextView>(R.id.no_accept_no)).setTextColor(Color.YELLOW)
    }

    /**
     * 读卡成功后显示
     *
     * @param headfile
     */
   fun FheadImgUpdate(headfile: File?) {
        // The head image is decoded through ImageLoaderWithCache with the sizes 144 and 220. Both
        // a null file and a failed decode fall back to the default drawable.
        if (headfile != null) {//加载头像
            Log.i(TAG, " 加载头像时间不是null")
            val b = ImageLoaderWithCache.loadHeadImage(headfile.path, 144, 220)
            thisTimes = System.currentTimeMillis()
            if (b != null) {
                (findViewById<MyImageViewSecond>(R.id.FheadPic)).setImageBitmap(b)
            } else {
                (findViewById<MyImageViewSecond>(R.id.FheadPic)).setImageResource(defaultBitmap)
            }
        } else {
            Log.i(TAG, " 加载头像时间是null")
            (findViewById<MyImageViewSecond>(R.id.FheadPic)).setImageResource(defaultBitmap)
        }
    }

    /**
     * //测试卡
     */
   fun testCard() {
        // Shows "测试卡" in the teacher area, speaks it the same way as other messages, and files one
        // picture under the "出厂测试" folder.
        showView("测试卡")
        Log.i(TAG, "报读方式========" + sp.readMode)
        // With readMode 1 the words go onto TaskService.queue as a map with empty code and
        // command. Otherwise they are spoken at once, but only when TaskService.speeks is true.
        if (sp.readMode == 1) {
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
        // Speaks "无效卡" the same way testCard speaks, then takes three pictures.
        Log.i(TAG, "报读方式========" + sp.readMode)
        if (sp.readMode == 1) {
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

        // The range 0..2 gives three calls. Each call sets a new filename stamped to the second
        // and then calls TakePic.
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
        // Does nothing without a live camera. Pictures go to
        // dirPath/TakePictures/<dateFormat2>/<mode>/_<yyyyMMddHHmmss><random>.jpg. The first
        // mkdirs uses the dir_path string resource, while the dated folder is built from
        // pathUtill.dirPath.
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
                // The name is set on the preview before TakePic is called, and the same order is
                // used in PersonInfoThread.
                mCameraSurPreview!!.filename=(pathUtill.getDirPath() + "/TakePictures/"
                        + DateFormatUtil.dateFormat2() + "/" + mode + "/_"
                        + SimpleDateFormat("yyyyMMddHHmmss").format(Date())
                        + NumUtil.getTwoRandomNum() + ".jpg")
                mCameraSurPreview!!.TakePic()
            }
        }
    }

    /**
     * onCreate 的初始化：数据服务、全屏、悬浮时钟、人员信息和公告
     */
    fun initCreate(context: Context) {
        // The services must exist before the steps below use them: initInfoData needs infoService
        // and initAutoScrollTextView needs pageService. init sets pathUtill, which takepic and
        // PersonInfoThread rely on.
        sp = SharePreferenceUtil.getInstance(context)
        configinfo = ConfigTaskManager.info
        pageService = SinglePageService(context)
        adService = TerminalADService(context)
        adRecordService = TerminalADShowRecordService(context)
        infoService = PersonInfoService(context)
        checkRecordsService = CheckRecordsService(context)
        timeService = ReadCardTimeService(context)
        init()
        // Hides the status bar; the content view is already set by onCreate at this point.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        createFloatView()
        initInfoData()
        initAutoScrollTextView()
    }

    /**
     * 屏幕尺寸及存储路径
     */
    fun init() {
        // Stores the display size in the inherited width and height fields; onDestroy zeroes them
        // again.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        width = dm.widthPixels
        height = dm.heightPixels
        pathUtill = PathUtil(applicationContext)
    }

    /**
     * 初始化人员信息
     */
    fun initInfoData() {
        // Builds a map keyed by card number that PersonInfoThread searches. PersonInfoThread calls
        // this again if the map is still null. The size log throws if the service returns null.
        infomaplist = infoService.selectPersonInfo()
        Log.i(TAG, "更新界面缓存的人员信息======" + infomaplist!!.size)
    }

    /**
     * 刷卡广告及待机广告数据
     */
    fun initADData() {
        // Reloads both the swipe ad and the standby business ad in one call.
        readCardAdData()
        showStandByBusinessAD()
    }

    /**
     * 悬浮窗口：待机时显示的时间和日期
     */
    private fun createFloatView() {
        // Adds the clock as a separate overlay window through the application's WindowManager,
        // anchored bottom-left. TYPE_PHONE overlays need the system-alert-window permission on
        // Android. FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL keeps it from taking key focus or
        // blocking touches elsewhere.
        val wmParams = WindowManager.LayoutParams()
        val mWindowManager = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE
        wmParams.format = PixelFormat.RGBA_8888
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        wmParams.gravity = Gravity.LEFT or Gravity.BOTTOM
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        val mFloatLayout = LayoutInflater.from(applicationContext).inflate(R.layout.float_layout, null)
        floatLayout = mFloatLayout.findViewById(R.id.floatLayout)
        dateT = mFloatLayout.findViewById(R.id.dateTV)
        timeT = mFloatLayout.findViewById(R.id.timeTV)
        mWindowManager.addView(mFloatLayout, wmParams)
    }

    /**
     * 无网络提示，显示在屏幕中央
     */
    fun createCenterView() {
        // Each call inflates and adds another centred copy on top of the content, and
        // center_layout keeps only the latest one.
        center_layout = LayoutInflater.from(this).inflate(R.layout.center_layout, null)
        addContentView(center_layout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * 公告：有公告时滚动显示，没有时隐藏
     */
    fun initAutoScrollTextView() {
        // Joins every notice with six spaces after each, so pages "A" and "B" scroll as "A      B
        // ". init(windowManager) runs in both branches before the scroll is started or stopped.
        val autoScrollTextView = findViewById<AutoScrollTextView>(R.id.TextViewNotice)
        val pages = pageService.find()
        if (pages.size > 0) {
            var content = ""
            for (page in pages) {
                // 公告内容加上空格
                content += page.content + "      "
            }
            autoScrollTextView.visibility = View.VISIBLE
            autoScrollTextView.text = content
            autoScrollTextView.init(windowManager)
            autoScrollTextView.startScroll()
        } else {
            autoScrollTextView.visibility = View.GONE
            autoScrollTextView.text = ""
            autoScrollTextView.init(windowManager)
            autoScrollTextView.stopScroll()
        }
    }

    /**
     * 刷卡广告：上午显示早高峰广告，下午显示晚高峰广告，每天记录一次展示
     */
    fun readCardAdData() {
        // Ad type 1 holds the morning ads and type 2 the afternoon ads; only the first of each is
        // used. This runs on executorThread through InitADDataThread, so the view update goes
        // through launch(UI).
        val amADs = adService.getADs(1)
        val pmADs = adService.getADs(2)
        amADUrl = if (amADs.size > 0) amADs[0].url else ""
        pmADUrl = if (pmADs.size > 0) pmADs[0].url else ""
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        val showTime = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())
        // Compares the 24-hour value: 11:59 counts as morning and 12:00 as afternoon.
        val isAm = Integer.parseInt(SimpleDateFormat("HH").format(Date())) < 12
        val url = if (isAm) amADUrl else pmADUrl
        launch(UI) {
            if (TextUtils.isEmpty(url)) {
                findViewById<ImageView>(R.id.readCardAD).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.readCardAD).visibility = View.VISIBLE
                MyApplication.displayPictureImage(findViewById<ImageView>(R.id.readCardAD), url)
            }
        }
        // With no ad to show, no show record is written.
        if (TextUtils.isEmpty(url)) {
            return
        }
        if (isAm) {
            // A non-empty url for the morning comes from amADs[0], so the list is known to be
            // non-empty here.
            val amAD = amADs[0]
            // Period 1 or 3 logs at most one morning record per ad per day.
            if ((amAD.period == "1" || amAD.period == "3") && adRecordService.find(amAD.guid!!, today, 0).size == 0) {
                // The record is stored with "1" for the morning slot.
                adRecordService.insert(TerminalADShowRecord(0, amAD.guid, showTime, "1", "2", 0))
            }
        } else {
            val ad = pmADs[0]
            // An afternoon ad is logged when its period is "2" and find with flag 0 finds no
            // record today, or when its period is "3" and find with flag 1 finds none. The record
            // is stored with "2" for the afternoon slot.
            if ((ad.period == "2" && adRecordService.find(ad.guid!!, today, 0).size == 0)
                    || (ad.period == "3" && adRecordService.find(ad.guid!!, today, 1).size == 0)) {
                adRecordService.insert(TerminalADShowRecord(0, ad.guid, showTime, "2", "2", 0))
            }
        }
    }

    // 同一分钟内同一卡号只保存一条打卡记录
    fun saveCardRecord(timeStamp: String, cardNo: String?, name: String, fileName: String, depart: String) {
        // "yyyy-MM-dd HH:mm:ss" loses its seconds, so the lookup spans ":00" to ":59" of the minute.
        val time = timeStamp.substring(0, timeStamp.lastIndexOf(":"))
        // A timestamp ending in "08:15:42" gives "…08:15", so the search runs from "…08:15:00" to
        // "…08:15:59". cardNo must be non-null.
        val recordNub = checkRecordsService.selectTime(cardNo!!, "$time:00", "$time:59")
        // A second swipe of the same card within that minute is not saved, even if it has a
        // different photo.
        if (recordNub == 0) {
            checkRecordsService.save(CheckRecrds(0, cardNo, timeStamp, name, fileName, depart, "0", "1"))
        }
    }

    /**
     * 显示刷卡信息：学生（personType "0"）或教师布局，再按配置播报
     */
    fun cardinfo_update() {
        // acceptCount and noAcceptCount switch the layout only on a change between accepted and
        // rejected cards.
        if (acceptCount == 0) {
            // The first accepted card after a rejection or standby resets the panels: the accept
            // background, the card-info layout, and the main view shown in place of the
            // invalid-card and test-card views.
            acceptCount++
            noAcceptCount = 0
            findViewById<LinearLayout>(R.id.cardInfoLayout).setBackgroundResource(R.drawable.accpect)
            findViewById<LinearLayout>(R.id.cardInfoLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.noacceptImg).visibility = View.GONE
            findViewById<View>(R.id.mainView).visibility = View.VISIBLE
            findViewById<View>(R.id.noaccept).visibility = View.GONE
            findViewById<View>(R.id.testCard).visibility = View.GONE
        }
        // personType "0" fills the child layout with name, class, pick-up person and card number.
        // Any other type fills the teacher layout with name and department.
        if (personType == "0") {
            findViewById<LinearLayout>(R.id.teacherCardLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.childCardLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.childname).text = " " + cardname
            findViewById<TextView>(R.id.childdepart).text = depart
            // Both an empty string and the text "null" mean no pick-up person.
            if (!TextUtils.isEmpty(fnames) && fnames != "null") {
                findViewById<TextView>(R.id.Fname).text = "接送人:" + fnames
            } else {
                findViewById<TextView>(R.id.Fname).text = "接送人"
            }
            findViewById<TextView>(R.id.childcardno).text = cardNo
        } else {
            findViewById<LinearLayout>(R.id.teacherCardLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.childCardLayout).visibility = View.GONE
            findViewById<TextView>(R.id.Tname).text = cardname
            findViewById<TextView>(R.id.Tdepart).text = depart + ":"
        }
        // Announcements happen only when the configuration's isRead is "1", and CARDNO is updated
        // only inside this block.
        if (configinfo != null && "1" == configinfo!!.isRead) {
            // oldCardNo trails CARDNO by one card, so a card read three times in a row is
            // announced on the first two reads only.
            if (oldCardNo != CARDNO) {
                sameCardNoCount = 1
            }
            oldCardNo = CARDNO
            // The condition reduces to: not (same card while isSpeek is true), and speeks is on. A
            // repeat read while speech is marked active goes to the counting branch. When speeks
            // is off, the final else clears isSpeek.
            if ((CARDNO == cardNo && !TaskService.isSpeek || CARDNO != cardNo) && TaskService.speeks) {
                try {
                    // A null clsGuid, a null time or a time text that does not parse throws here,
                    // and the catch below skips the announcement for this card.
                    val times = timeService.selectByClsGuid(clsGuid!!)
                    if (times.size > 0) {
                        // A class's read times: each window the current minute lies strictly
                        // inside announces with its own remark.
                        val nowTime = SimpleDateFormat("HH:mm").format(Date())
                        // "08:15" gives 8*60 + 15 = 495 minutes since midnight.
                        val now = Integer.parseInt(nowTime.substring(0, 2)) * 60 + Integer.parseInt(nowTime.substring(3))
                        for (time in times) {
                            // Dropping the first 11 characters must leave exactly "HH:mm" for
                            // parseInt of substring(3) to work. "07:30" gives 450. Because the
                            // test is strict, a swipe at exactly 07:30 is outside a window
                            // starting then. Overlapping windows each start their own
                            // AcceptThread.
                            val begin = time.begTime!!.substring(11)
                            val end = time.endTime!!.substring(11)
                            val open = Integer.parseInt(begin.substring(0, 2)) * 60 + Integer.parseInt(begin.substring(3))
                            val close = Integer.parseInt(end.substring(0, 2)) * 60 + Integer.parseInt(end.substring(3))
                            if (now > open && now < close) {
                                checkCode()
                                TaskService.isSpeek = true
                                executorThread.execute(AcceptThread(code, clsAliases, time.rmk))
                            }
                        }
                    } else {
                        // A class with no read times is announced without a remark.
                        checkCode()
                        TaskService.isSpeek = true
                        executorThread.execute(AcceptThread(code, clsAliases, null))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (CARDNO == cardNo && TaskService.isSpeek) {
                // Counts consecutive reads of the card. The count is 2 on the second read, which
                // is still announced, and 3 on the third, which is not.
                sameCardNoCount++
                Log.i(TAG, "================重复卡$sameCardNoCount")
                if (sameCardNoCount < 3 && TaskService.speeks) {
                    checkCode()
                    TaskService.isSpeek = true
                    executorThread.execute(AcceptThread(code, clsAliases, null))
                }
            } else {
                TaskService.isSpeek = false
            }
            CARDNO = cardNo
        }
    }

    /**
     * 播报刷卡问候语：生日当天用生日语（读类型 3/4），否则用普通问候语（读类型 1/2）
     */
    inner class AcceptThread(private val Code: String?, private val ClsAliases: String?, private val Rmk: String?) : Runnable {
        /**
         * Chooses a reading type and speaks the first template of that type in configinfo.readList
         * whose time window contains the current minute, then returns. If no template matches,
         * nothing is spoken. configinfo is non-null here because cardinfo_update checks it before
         * starting this thread.
         */
        override fun run() {
            val calendar = Calendar.getInstance()
            val df = SimpleDateFormat("HH:mm")
            val now = df.format(calendar.time)
            // No zero padding: 5 March gives "3/5", the form birthday is cut to.
            val dateStamp = (calendar.get(Calendar.MONTH) + 1).toString() + "/" + calendar.get(Calendar.DAY_OF_MONTH)
            val isBirthday = dateStamp == birthday
            // personType "1" uses type 3 on the birthday and type 1 otherwise; every other person
            // type uses 4 and 2.
            val readType = if (isBirthday) {
                if (personType == "1") "3" else "4"
            } else {
                if (personType == "1") "1" else "2"
            }
            for (readItem in configinfo!!.readList!!) {
                if (readItem.readType == readType) {
                    val words = replaceTemp(readItem, df, now, ClsAliases, Rmk)
                    if (words != null) {
                        // Both paths pass the zone code and cc along with the words; an absent
                        // code goes into the queued map as "".
                        if (sp.readMode == 1) {
                            val speek = HashMap<String, Any>()
                            speek.put("words", words)
                            speek.put("code", Code ?: "")
                            speek.put("command", cc)
                            TaskService.queue!!.add(speek)
                        } else {
                            TaskService.speak(words, Code, cc)
                        }
                        return
                    }
                }
            }
        }
    }

    /**
     * 问候语模板：当前时间在模板时段内时返回替换后的文字，否则返回 null
     */
    fun replaceTemp(readItem: ReadList, df: SimpleDateFormat, nowTime: String, ClsAliases: String?, Rmk: String?): String? {
        // Takes the text after the first space of beginTime and endTime and parses it as HH:mm.
        // SimpleDateFormat.parse reads from the start of the text and ignores anything left over,
        // so a trailing ":00" still works. Any exception, including a null field, ends in null.
        try {
            val readBegin = readItem.beginTime!!.substring(readItem.beginTime!!.indexOf(" ") + 1)
            val readEnd = readItem.endTime!!.substring(readItem.endTime!!.indexOf(" ") + 1)
            val mnow = df.parse(nowTime)
            // Both ends are inclusive: a window from 07:00 to 08:30 matches at 08:30.
            if (df.parse(readBegin).time <= mnow.time && mnow.time <= df.parse(readEnd).time) {
                // A remark takes precedence over the template; the text "null" counts as absent.
                var words = if (!TextUtils.isEmpty(Rmk) && Rmk != "null") Rmk!! else readItem.content!!
                if (words.contains("%NAME%")) {
                    // %NAME% becomes the person's alias; if the alias is empty or "null", the card
                    // name is used instead.
                    words = words.replace("%NAME%", if (TextUtils.isEmpty(aliases) || aliases == "null") cardname else aliases!!)
                }
                if (words.contains("%CLASS%")) {
                    if (!TextUtils.isEmpty(ClsAliases) && ClsAliases != "null") {
                        // A usable class alias is written into the shared depart field, so depart
                        // keeps holding it until PersonInfoThread loads the next card.
                        depart = ClsAliases!!
                    }
                    words = words.replace("%CLASS%", depart)
                }
                return words
            }
        } catch (e: Exception) {
            //时间转化异常处理
        }
        return null
    }

    /**
     * 分区报读：把人员的分区号发给报读设备
     */
    fun checkCode() {
        // The two modes are checked separately. With partitionRead 1, the code is written into
        // b[3] as a byte (code "5" gives 5, and values above 127 wrap, so "200" gives -56), then b
        // and byte 10 are written. With partitionRead 2, codes below 13 go to oldPartitionCode. A
        // null or non-numeric code throws, and the empty catch drops it.
        try {
            // Code "0" sends nothing; a non-numeric code is ignored.
            if (code != "0") {
                if (sp.partitionRead == 1) {
                    b[3] = Integer.parseInt(code).toByte()
                    TaskService.mOutputStream!!.write(b)
                    TaskService.mOutputStream!!.write(10)
                }
                if (sp.partitionRead == 2 && Integer.parseInt(code) < 13) {
                    oldPartitionCode()
                }
            }
        } catch (e: Exception) {
        }
    }

    // 旧分区报读机器的分区指令：1-4、5-8、9-12 各占一组指令中的一位
    fun oldPartitionCode() {
        // Sets one bit to select the zone inside a three-byte array. Code 3 sets a[0] to 4, code 6
        // sets c[0] to 1 shl 5 = 32, and code 10 sets d[1] to 2. Codes of 0 or less only log.
        try {
            val n = Integer.parseInt(code)
            if (n in 1..4) {
                a[0] = (1 shl (n - 1)).toByte()
                TaskService.mOutputStream!!.write(a)
            } else if (n in 5..8) {
                c[0] = (1 shl (n - 1)).toByte()
                TaskService.mOutputStream!!.write(c)
            } else if (n in 9..12) {
                d[1] = (1 shl (n - 9)).toByte()
                TaskService.mOutputStream!!.write(d)
            } else {
                Log.i(TAG, "无分区指令")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 头像：有照片时显示照片，没有时有头像地址则显示默认头像，否则隐藏照片区
     */
    fun head_img_update(bitmap: Bitmap?) {
        // A photo area is shown when a bitmap arrived or the person has a usable headimgurl.
        // Children get the child and pick-up frames; every other person type gets the teacher
        // info. With a url but no bitmap, the default picture is shown. With neither, the views
        // are cleared and reset to the default picture.
        val isChild = personType == "0"
        val showPhoto = bitmap != null || (headimgurl != null && headimgurl != "null" && headimgurl!!.length > 0)
        findViewById<FrameLayout>(R.id.cameraFrameLayout).visibility = if (showPhoto) View.VISIBLE else View.GONE
        val childVisibility = if (showPhoto && isChild) View.VISIBLE else View.GONE
        val teacherVisibility = if (showPhoto && !isChild) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.cFrameLayout).visibility = childVisibility
        findViewById<FrameLayout>(R.id.fFrameLayout).visibility = childVisibility
        findViewById<MyImageViewSecond>(R.id.ChildheadPic).visibility = childVisibility
        findViewById<MyImageViewSecond>(R.id.FheadPic).visibility = childVisibility
        findViewById<LinearLayout>(R.id.cInfoLayout).visibility = childVisibility
        findViewById<LinearLayout>(R.id.fInfoLayout).visibility = childVisibility
        findViewById<LinearLayout>(R.id.tInfoLayout).visibility = teacherVisibility
        findViewById<LinearLayout>(R.id.teacherCardLayout).visibility = teacherVisibility
        val headPic = findViewById<MyImageViewSecond>(if (isChild) R.id.ChildheadPic else R.id.TheadPic)
        if (bitmap != null) {
            headPic.setImageBitmap(bitmap)
        } else if (showPhoto) {
            headPic.setImageResource(defaultBitmap)
        } else {
            findViewById<MyImageViewSecond>(R.id.ChildheadPic).setImageBitmap(null)
            findViewById<MyImageViewSecond>(R.id.FheadPic).setImageBitmap(null)
            findViewById<MyImageViewSecond>(R.id.ChildheadPic).setImageResource(defaultBitmap)
            findViewById<MyImageViewSecond>(R.id.TheadPic).setImageResource(defaultBitmap)
        }
    }

    /**
     * 在教师栏显示给定名称（如测试卡），其余刷卡信息清空
     */
    fun showView(myname: String) {
        // Clears every person view first, then shows only the teacher area with the given name,
        // the default picture and the "教师:" label, and hides the rejection panel.
        findViewById<LinearLayout>(R.id.cardInfoLayout).setBackgroundResource(R.drawable.accpect)
        findViewById<LinearLayout>(R.id.cardInfoLayout).visibility = View.VISIBLE
        clearPersonViews()
        findViewById<FrameLayout>(R.id.cameraFrameLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.tInfoLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.teacherCardLayout).visibility = View.VISIBLE
        findViewById<MyImageViewSecond>(R.id.cameraImg).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.noacceptImg).visibility = View.GONE
        findViewById<MyImageViewSecond>(R.id.TheadPic).setImageResource(defaultBitmap)
        findViewById<TextView>(R.id.Tname).text = myname
        findViewById<TextView>(R.id.Tdepart).text = "教师:"
    }

    /**
     * 清空学生、接送人、教师的信息及照片
     */
    private fun clearPersonViews() {
        // Empties text and images and hides every child, pick-up and teacher section, including
        // the camera frame; callers turn back on only what they need.
        findViewById<TextView>(R.id.childcardno).text = null
        findViewById<TextView>(R.id.childdepart).text = null
        findViewById<TextView>(R.id.Fname).text = null
        findViewById<TextView>(R.id.childname).text = null
        findViewById<FrameLayout>(R.id.cFrameLayout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fFrameLayout).visibility = View.GONE
        findViewById<MyImageViewSecond>(R.id.ChildheadPic).visibility = View.GONE
        findViewById<MyImageViewSecond>(R.id.FheadPic).visibility = View.GONE
        findViewById<LinearLayout>(R.id.cInfoLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.fInfoLayout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.cameraFrameLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.tInfoLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.teacherCardLayout).visibility = View.GONE
        findViewById<MyImageViewSecond>(R.id.FheadPic).setImageBitmap(null)
        findViewById<MyImageViewSecond>(R.id.ChildheadPic).setImageBitmap(null)
        findViewById<TextView>(R.id.Tname).text = null
        findViewById<TextView>(R.id.Tdepart).text = null
        findViewById<MyImageViewSecond>(R.id.TheadPic).setImageBitmap(null)
        findViewById<MyImageViewSecond>(R.id.cameraImg).setImageBitmap(null)
    }

    /**
     * 刷卡 10 秒后清除刷卡信息，回到刷卡界面
     */
    fun clear_card_info() {
        // Returns to the swipe prompt: person views cleared, rejection and test views hidden, main
        // view shown, and the brushcard background.
        clearPersonViews()
        findViewById<MyImageViewSecond>(R.id.cameraImg).visibility = View.GONE
        findViewById<LinearLayout>(R.id.noacceptImg).visibility = View.GONE
        findViewById<View>(R.id.noaccept).visibility = View.GONE
        findViewById<View>(R.id.testCard).visibility = View.GONE
        findViewById<View>(R.id.mainView).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.cardInfoLayout).setBackgroundResource(R.drawable.brushcard)
    }

    /**
     * 进入待机：刷卡界面消失，显示待机图片和悬浮时钟
     */
    fun action_standBy() {
        // clear_card_info sets the brushcard background, and the next line replaces it with
        // accpect. Resetting both result flags makes the next card rebuild its layout.
        // currAdsIndex and isBusinessAD are inherited fields reset for the business ad rotation.
        clear_card_info()
        findViewById<LinearLayout>(R.id.cardInfoLayout).setBackgroundResource(R.drawable.accpect)
        acceptCount = 0
        noAcceptCount = 0
        findViewById<FrameLayout>(R.id.ReadCardView).visibility = View.GONE
        findViewById<MyImageView>(R.id.standbyImage).visibility = View.VISIBLE
        findViewById<MyImageView>(R.id.standbyImage).setBackgroundResource(R.drawable.water)
        findViewById<LinearLayout>(R.id.playView).visibility = View.GONE
        floatLayout!!.visibility = View.VISIBLE
        uplay!!.setisReadCard(false)
        currAdsIndex = 0
        isBusinessAD = true
    }

    /**
     * 待机动效：当前待机时段的显示效果
     */
    override fun waitingAnimSet() {
        // Runs on executorThread. It picks the wait entry at Uplay's current wait index and acts
        // only when the current minute lies inclusively inside that entry's HH:mm window. An
        // out-of-range index or unparsable time is swallowed by the catch.
        executorThread.execute {
            if (configinfo != null) {
                val df = SimpleDateFormat("HH:mm")
                try {
                    val wait = configinfo!!.waitLists!![uplay!!.getwaitIndex()]
                    val mbegin = df.parse(wait.beginTime.substring(wait.beginTime.indexOf(" ") + 1))
                    val mnow = df.parse(df.format(Date()))
                    val mend = df.parse(wait.endTime.substring(wait.endTime.indexOf(" ") + 1))
                    if (mbegin.time <= mnow.time && mnow.time <= mend.time) {
                        // Effect 0 means no animation.
                        if (Integer.parseInt(wait.displayEffect) == 0 && standAnim != null) {
                            standAnim!!.cancel()
                            standAnim = null
                        }
                        if (standAnim != null) {
                            AnimUtil.setAnim(standAnim!!)
                        }
                    }
                } catch (e: Exception) {
                    //时间转化异常处理
                }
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
        // Builds a new preview, with mHandler for frames, when there is none or its camera is
        // gone, and adds it to camera_preview. onPause removes the view from the layout.
        if (mCameraSurPreview == null || mCameraSurPreview!!.mCamera == null) {
            mCameraSurPreview = CameraSurfacePreview(context, mHandler)
            (findViewById<LinearLayout>(R.id.camera_preview)).addView(this.mCameraSurPreview)
        }
    }

    /**
     * 注册广播
     */
   fun regBroadcastReceiver() {
        // One receiver gets the platform connectivity-change action plus this app's custom
        // actions; unRegBroadcastReceiver is called from onDestroy.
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
        (findViewById<FrameLayout>(R.id.ReadCardView)).setVisibility(View.GONE)
        // Switches to the video/photo play view: the swipe view and standby image are cleared and
        // hidden, the floating clock is hidden, and the business-ad flag is cleared.
        isBusinessAD = false
        MyApplication.displayPictureImage(findViewById<MyImageView>(R.id.standbyImage), null)
        (findViewById<MyImageView>(R.id.standbyImage)).setBackgroundResource(0)
        (findViewById<MyImageView>(R.id.standbyImage)).setImageBitmap(null)
        (findViewById<MyImageView>(R.id.standbyImage)).setVisibility(View.GONE)
        floatLayout!!.setVisibility(View.GONE)
        (findViewById<LinearLayout>(R.id.playView)).setVisibility(View.VISIBLE)
    }

    /**
     * 启动倒计时  一次 3分钟
     */
    fun doShow() {
        // The companion flag allows only one schedule per process, even across activity instances.
        // Bussinesstimeing then runs at once and every 180 seconds until onDestroy clears the flag
        // and shuts the executor down.
        if (!isStartBussiness) {
            isStartBussiness = true
            executorService.scheduleAtFixedRate(Bussinesstimeing, 0, 180, TimeUnit.SECONDS)
        }
    }

    /**
     * 离开页面时标记页面状态并移除摄像头预览
     */
    override fun onPause() {
        // Marks the page inactive and removes the camera preview view from the layout.
        super.onPause()
        DataConstants.activityState = 0
        Log.i(TAG, "onPause")
        (findViewById<LinearLayout>(R.id.camera_preview)).removeView(mCameraSurPreview)
    }

    override fun onDestroy() {
        // Releases views, databases, the receiver, handler messages, Uplay, the camera, cached
        // images and the executors. It resets the companion statics, then ends the whole process
        // with System.exit and killProcess.
        super.onDestroy()
        Log.i(TAG, "onDestroy")
        if (findViewById<View>(R.id.cameraImg) != null) {
            (findViewById<MyImageViewSecond>(R.id.cameraImg)).setImageBitmap(null)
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
        executorService.shutdown()
        singleThreadExecutor.shutdown()
        executorThread.shutdown()
        width=0
        height=0
        Uplay.isPlay = false
        isStartBussiness = false
        initStartTime = 0
        System.exit(0)
        Process.killProcess(Process.myPid())
    }

    /**
     * 读取数据的线程
     */
    inner class PersonInfoThread : Thread() {
        /**
         * Handles one card read off the UI thread. An active card opens the door when configured,
         * fills the person fields, starts the UI update, takes a named picture, saves a record and
         * loads head images. A lost card speaks and shows the lost view. The fixed test number
         * shows the test view. Any other number shows the invalid-card view and plays the error
         * sound.
         */
        val activity = this@ReadCardInfoThirdActivity

        override fun run() {
            super.run()
            // This timestamp is later cut by saveCardRecord, which needs it to contain ':'.
            val date = DateFormatUtil.dateFormat()
            thisTimes = System.currentTimeMillis()
            if (infomaplist == null) initInfoData()
            if (infomaplist != null) {
                val info = infomaplist!!.get(cardNo)
                print("信息:" + info + "\n")
                // The map lookup by cardNo is followed by a second check that the stored card
                // number equals it.
                if (info != null && cardNo == info.cardNo) {//是否存在该用户
                    print("卡号:" + info.cardNo + "\n")
                    if (info.cardState == "1") {//验证用户是否禁用
                        // The door command goes out only on CPU type 2. An IOException is printed
                        // and the read continues.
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
                        // The fields are copied before the UI task is launched. name and depat
                        // must be non-null here.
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
                            // Keeps the text from index 5 up to the last space, so "2015/3/1 0:00:00"
                            // becomes "3/1"; a date without a time part, "2015/3/1", gives "3/1" too.
                            if(birthday!!.length>5) {
                                birthday = birthday!!.substring(5).substringBeforeLast(" ")
                            }
                        }

                        headimgurl = info.headImg
                        thisTimes = System.currentTimeMillis()
                        // Runs on the main thread while this thread goes on with the picture and
                        // record, so the two run concurrently.
                        launch(UI) {//主线程
                            myVideoViews.pause()
                            CardInfoUpdateTask(this@PersonInfoThread).run()
                        }

                        // Pictures are filed per department under
                        // dirPath/TakePictures/<date>/<depat>/.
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
                            // The write lock covers setting the filename and calling TakePic, so
                            // this pair is not interleaved with another thread holding the same
                            // lock. It is not released if TakePic throws.
                            rwl.writeLock().lock()
                            // The name is <name>_<yyyyMMddHHmmss><random><cardNo>.jpg; an empty
                            // name leaves just the leading underscore.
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
                        // Keeps the part after the last '/', so "photos/123.jpg" gives "123.jpg";
                        // a missing url gives the literal file name "null".
                        fileNameHead=(if (headimgurl != null && headimgurl != "null")headimgurl!!.substring(headimgurl!!.lastIndexOf("/") + 1) else "null")//获取拍照的文件名
                        fileNameFHead=(if (fheadurl != null && fheadurl != "null")fheadurl!!.substring(fheadurl!!.lastIndexOf("/") + 1) else "null")//获取拍照的文件名

                        val headfile = File(resources.getString(R.string.dir_path)+ "HeadImg/" + fileNameHead)
                        val FHeadfile = File(resources.getString(R.string.dir_path)+ "HeadImg/" + fileNameFHead)
                        // Each head image loads on its own new thread. The pick-up loader also
                        // receives the person's head file.
                        Thread(HeadImageLoader(this@PersonInfoThread, headfile)).start()
                        Thread(
                            FheadImageLoader(
                                this@PersonInfoThread,
                                FHeadfile,
                                headfile
                            )
                        ).start()
                        val end_time = System.currentTimeMillis()
                        Log.i(TAG, "消耗时间==============" + (end_time - thisTimes))
                        return
                    } else {
                        // Uses the same trailing-number counting as cardinfo_update, but CARDNO is
                        // moved before the count rises. On the second consecutive read of a lost
                        // card the count resets to 1 and rises to 2, so that read is announced. On
                        // the third read it reaches 3, and announcements stop.
                        if (oldCardNo != CARDNO) {
                            sameCardNoCount = 1
                        }
                        oldCardNo = CARDNO
                        CARDNO = cardNo //设置成新卡号,需要在前面赋值给oldCard
                        sameCardNoCount++
                        Log.i(TAG, "================重复卡$sameCardNoCount")
                        if (sameCardNoCount < 3) {
                            if (sp.readMode == 1) {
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
                        // The lost-card screen update always runs, even when the warning is no
                        // longer spoken.
                        launch (UI){//主线程
                            LoseCardTask(this@PersonInfoThread).run()
                        }
                        return
                    }
                }
            }

            //是否刷的大卡
            if (cardNo == "0001550996") {
                // Reached only when the card is absent from the person map. This one fixed number
                // switches to the test-card view and runs TestCardTask.
                launch (UI){//主线程
                    findViewById<View>(R.id.mainView).visibility=View.GONE
                    (findViewById<RelativeLayout>(R.id.testCard)).visibility = View.VISIBLE
                    (findViewById<TextView>(R.id.testNo)).text = "卡号:"
                    (findViewById<TextView>(R.id.testNoNum)).text = cardNo
                    TestCardTask(this@PersonInfoThread).run()
                }
                return
            }

            // Only CARDNO changes on the invalid path; oldCardNo and sameCardNoCount are left as
            // they were.
            CARDNO = cardNo //设置成新卡号,需要在前面赋值给oldCard

            // NoAcceptTask runs first, then the video pauses and the invalid-card panel shows the
            // number.
            launch (UI){//主线程
                NoAcceptTask(this@PersonInfoThread).invoke(this)
                myVideoViews.pause()
                findViewById<View>(R.id.mainView).visibility=View.GONE
                findViewById<View>(R.id.noaccept)?.visibility=View.VISIBLE
                findViewById<View>(R.id.noacceptImg).visibility = View.VISIBLE
                findViewById<View>(R.id.noacceptImg).setBackgroundResource(R.drawable.noaccept)
                findViewById<TextView>(R.id.no_accept_no).text = "卡号:  $CARDNO"
                findViewById<TextView>(R.id.no_accept_nos).text = CARDNO
            }
            // Unlike the other paths, this one ignores readMode and always speaks directly, then
            // plays the error sound, waiting up to waitCode (3000 ms) for the speech to finish.
            if (TaskService.speeks)
                executorThread.execute {
                    TaskService.speak("无效卡", null, null)
                    TaskService.playSoundAfterSpeech(true,R.raw.spkerr,waitCode)
                }
        }
    }

    /**
     * These statics outlive any one activity instance; onDestroy resets isStartBussiness and
     * initStartTime.
     */
    companion object {

        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var myVideoViews: MyVideoView

        // 待机广告计时是否已开始
        var isStartBussiness = false
        /**
         * Zeroed in onDestroy.
         */
        var initStartTime: Long = 0

        var photoList: List<String> = ArrayList()

    }

}
