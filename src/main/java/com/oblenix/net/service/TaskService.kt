/*
 * Runs as a foreground Android service that reads card frames from serial ports, broadcasts
 * decoded card numbers, counts idle time, speaks announcements through TextToSpeech and uploads ad
 * display records. onCreate puts the service in the foreground and registers the broadcast
 * receiver. onStartCommand runs init on a coroutine pool, which loads preferences and helpers,
 * opens the ports, schedules timer tasks and starts the idle counter, while initTTS creates the
 * speech engine on the calling thread. The companion object holds the state other classes share,
 * such as sp, tts, the serial output streams and the speech flags. speak stores a code and buffer
 * that the utterance listener later writes to serial, and onDestroy closes ports and resets that
 * shared state.
 */
package com.oblenix.net.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import com.oblenix.activity.MyApplication
import com.oblenix.activity.ReadCardInfoThirdActivity
import com.oblenix.bassfunction.CheckInitData
import com.oblenix.bassfunction.ConfigTaskManager
import com.oblenix.bassfunction.InitLog
import com.oblenix.bassfunction.Uplay
import com.oblenix.db.service.CheckRecordsService
import com.oblenix.db.service.TerminalADShowRecordService
import com.oblenix.other.service.ReadProperties
import com.oblenix.rfidtime.RfidTime
import com.oblenix.timer.task.ATimerTaskFace
import com.oblenix.util.DataConstants
import com.oblenix.util.LogUtil
import com.oblenix.util.NetWorkUtil
import com.oblenix.util.SharePreferenceUtil
import com.oblenix.utils.domain.TerminalADShowRecord
import com.fl.io.SerialPort
import com.tencent.bugly.crashreport.CrashReport
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.io.OutputStream
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OnInitListener so that initTTS can pass the service itself as the engine's init
 * callback.
 */
class TaskService : Service(), TextToSpeech.OnInitListener {
    // 待机计时（毫秒），读到卡时清零
    internal var standbyMillis: Int = 0

    override fun onInit(status: Int) {
        // Only a successful init sets the flag that speak() waits on; a failed one ends that wait.
        if (status == TextToSpeech.SUCCESS && tts != null) {
            isSpeekReady = true
        } else {
            isSpeekFailed = true
        }
    }

    private lateinit var adRecordService: TerminalADShowRecordService
    /**
     * The batch that UploadADShowReadThread loads on each pass; adJsonData serializes this same
     * list and uploadADRecords marks it, so the records sent and the records updated are the same
     * set.
     */
    private var adRecords: List<TerminalADShowRecord>? = null

    private lateinit var properties: ReadProperties
    private lateinit var checkInitData: CheckInitData
    private lateinit var checkRecordService: CheckRecordsService
    private val TAG = TaskService::class.java.simpleName
    /**
     * Read from sp.mac in init; used both as the crash report user id and as the "Mac" field of
     * the upload JSON.
     */
    private var macTex: String? = null

    /**
     * initSeriPort opens ttyS2 at 9600 into mSerialPort for input, ttyS1 at 9600 into mSerialPort1
     * for output, and ttyS3 at 19200 into mSerialPort2 for output.
     */
    var mSerialPort2: SerialPort? = null
    var mSerialPort3: SerialPort? = null
    var mSerialPort: SerialPort? = null
    var mSerialPort1: SerialPort? = null

    private var nInputStream: InputStream? = null
    private var mInputStream: InputStream? = null

    /**
     * The Thread objects handed to execute are used only as Runnables, so their loops run on this
     * pool's three threads, and shutdownNow in onDestroy interrupts them.
     */
    private var executorService: ExecutorService? = Executors.newFixedThreadPool(3)

    /**
     * The last decoded card number, sent as the "card" extra of action_readCard.
     */
    var card: String? = ""

    /**
     * isUploadADRecord gates one upload session and is cleared by standby or a failed post, while
     * isUploadADRecordThread is cleared only in onDestroy.
     */
    private var isUploadADRecord = true
    private var isUploadADRecordThread = true

    @SuppressLint("NewApi")
    override fun onCreate() {
        super.onCreate()
        val notificationIntent = Intent(this, ReadCardInfoThirdActivity::class.java)  // 设置用户点击通知时的响应
        val pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0)
        val notification = Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)//设置通知图标
                .setContentTitle("MyServiceNotification")//设置通知标题
                .setContentText("MyServiceNotification is Running!")//设置通知内容
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)//设置用户轻触后移除通知
                .build()
        // startForeground needs a non-zero id; the notification keeps the service in the
        // foreground.
        startForeground(6530, notification)

        // Paired with unregisterReceiver in onDestroy.
        regBroadcastReceiver()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // init opens serial ports and checks the network, so it runs off the main thread; its
        // order against initTTS below is not fixed, and the utterance listener reads sp, which
        // init assigns.
        launch(CommonPool){
            init()
        }
        initTTS()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(p0: Intent?): IBinder {
        TODO("not implemented")
    }

    private val timerTaskFace = ATimerTaskFace()
    private var context: Context = this@TaskService

    private fun isAppliedPermission(context: Context, permission: String): Boolean {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * sp is assigned first because InitLog, macTex, SerialPort and the timer tasks all take it.
     * Expired data is removed before the ports open and the tasks start, and the idle counter is
     * started last.
     */
    private fun init() {
        Log.i("李晨", "主板型号是" + Build.MODEL)

        sp = SharePreferenceUtil.getInstance(context)
        properties = ReadProperties.getInstance(context)
        configtastmanager = ConfigTaskManager(context)
        checkInitData = CheckInitData(context)
        checkRecordService = CheckRecordsService(context)
        adRecordService = TerminalADShowRecordService(context)
        initlog = InitLog(sp, context)
        macTex = sp.mac
        CrashReport.setUserId(macTex)
        initlog!!.initLog()
        checkInitData.delExpireData()
        initSeriPort()
        configtastmanager.getConfigInfo()

        if (NetWorkUtil.isNetworkAvailable(context)) {
            checkInitData.checkInitData()
        }

        // With readMode 1 the queued read task is scheduled, and speak likewise sets speeks only
        // for readMode 1.
        if (sp.readMode == 1) {
            timerTaskFace.queueReadTask(sp)
        }

        timerTaskFace.myTask(context, sp)
        timerTaskFace.sendRecordAndPicTask(context)
        timerTaskFace.clearRecordTask(checkRecordService)
        timerTaskFace.clearPhotosTask(context, checkRecordService)
        timerTaskFace.checkMemoryTask(context)

        executorService!!.execute(CalculateStandbyTimeThread)
    }

    private fun initTTS() {
        // Passing this makes onInit the callback that releases speak's wait.
        tts = TextToSpeech(context, this)
        //TTS监听器
        tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {
                //开始合成
                Log.i(TAG, "TTS====onStart")
            }

            override fun onError(utteranceId: String) {
                //合成出错
                Log.i(TAG, "TTS====onError")
            }

            override fun onDone(utteranceId: String) {
                //合成完成
                Log.i(TAG, "TTS====onDone")
                // Setting speeking to true lets playSoundAfterSpeech stop waiting right away.
                speeks = true
                speeking = true
                // A null Code means the last speak call had nothing to send over serial.
                if (TaskService.Code == null) {
                    return
                }
                Log.i(TAG, "队列报读哈哈==========关闭分区")
                when (sp.partitionRead) {
                    1 -> {
                        // Partition read mode 1 places the parsed code in byte 3 of the caller's
                        // buffer and writes it plus a newline to ttyS1. toByte keeps the low 8
                        // bits, so "5" gives 5 and "300" gives 44. Clearing Code keeps a later
                        // onDone from resending it.
                        TaskService.codeBuffer!![3] = Integer.parseInt(TaskService.Code).toByte()
                        TaskService.mOutputStream!!.write(TaskService.codeBuffer!!)
                        TaskService.mOutputStream!!.write('\n'.toInt())

                        TaskService.Code = null
                    }
                    2 -> {
                        // Mode 2 sends the fixed 3-byte commandBuffer; Code is left set in this
                        // branch.
                        TaskService.mOutputStream!!.write(commandBuffer!!)
                    }
                }
            }
        })
    }

    /**
     * The reader threads return at once if their stream is null, so they are started only after
     * the streams are assigned.
     */
    fun initSeriPort() {
        val device = File("/dev/ttyS2")
        mSerialPort = SerialPort(device, 9600, 0,sp)

        val device1 = File("/dev/ttyS1")
        mSerialPort1 = SerialPort(device1, 9600, 0,sp)
        mOutputStream = mSerialPort1!!.outputStream

        mInputStream = mSerialPort!!.getInputStream()

        val device2 = File("/dev/ttyS3")
        mSerialPort2 = SerialPort(device2, 19200, 0,sp)
        mOutputStream2 = mSerialPort2!!.outputStream

        if (mOutputStream2 != null) {
            Log.i("李晨", "")
        }

        executorService!!.execute(ReadCardThread)
        executorService!!.execute(nReadCardThread)
    }

    // 分区报读结束后发送的命令
    private var commandBuffer: ByteArray? = ByteArray(3)

    /**
     * Property initializers and init blocks run in declaration order, so commandBuffer is already
     * allocated when this block fills it.
     */
    init {
        commandBuffer!![0] = 0
        commandBuffer!![1] = 0
        commandBuffer!![2] = 13
    }

    /**
     * Hex accumulator with two characters per received byte; 28 characters make one 14-byte frame.
     */
    private var tempCard = ""

    var ReadCardThread = Thread(Runnable {
        while (true) {
            Log.e(TAG, "不为空")
            // Reset at the top of each pass, so any bytes returned by a read, even a partial
            // frame, restart the idle count.
            standbyMillis = 0
            val b = ByteArray(64)
            if (mInputStream == null) {
                return@Runnable
            }
            val size: Int = mInputStream!!.read(b)
            if (size > 0) {
                // tempCard is also appended to by nReadCardThread, so frame counting covers
                // data from both readers.
                tempCard += byteToHexString(b, size)

                // Decodes only when the total length is a multiple of 28. For example, 14 bytes
                // give 28 characters and decode, 21 bytes give 42 characters and wait, and 56
                // characters keep only the last 28. Characters 2 to 21 skip the first byte and
                // turn 10 bytes into the card string.
                if (tempCard.isNotEmpty() && tempCard.length % 28 == 0) {
                    if (tempCard.length - 28 > 0) tempCard = tempCard.substring(tempCard.length - 28)
                    card = decode(tempCard.substring(2, 22))
                    Log.i(TAG, "卡号：" + card!!)

                    LogUtil.write2File("卡号：" + card!!,context)
                    // true marks a read from ttyS2; nReadCardThread sets false for its own
                    // stream.
                    isLeftOpen = true
                    val intent1 = Intent("action_readCard")
                    intent1.putExtra("card", card)
                    sendBroadcast(intent1)
                }
            }
        }
    })

    /**
     * Same framing as ReadCardThread, but it reads nInputStream and marks the card as read from
     * this side by setting isLeftOpen to false.
     */
    var nReadCardThread = Thread(Runnable {
        while (true) {
            Log.e(TAG, "不为空")
            standbyMillis = 0
            val b = ByteArray(64)
            if (nInputStream == null) {
                return@Runnable
            }
            val size: Int = nInputStream!!.read(b)
            if (size > 0) {
                tempCard += byteToHexString(b, size)

                if (tempCard.isNotEmpty() && tempCard.length % 28 == 0) {
                    if (tempCard.length - 28 > 0) tempCard = tempCard.substring(tempCard.length - 28)
                    card = decode(tempCard.substring(2, 22))
                    Log.i(TAG, "卡号：" + card!!)
                    LogUtil.write2File("卡号：" + card!!,context)
                    isLeftOpen = false
                    val intent1 = Intent("action_readCard")
                    intent1.putExtra("card", card)
                    sendBroadcast(intent1)
                }
            }
        }
    })

    /**
     * Masking with 0xFF maps negative bytes to 00 to FF, and one-digit values get a leading zero,
     * so -1 becomes "FF" and 10 becomes "0A". The output is always 2 × size uppercase characters.
     */
    private fun byteToHexString(bArray: ByteArray, size: Int): String {
        val sBuffer = StringBuffer(size / 2 + size)
        for (i in 0..size - 1) {
            if (Integer.toHexString(0xFF and bArray[i].toInt()).length < 2) {
                sBuffer.append(0)
            }
            sBuffer.append(Integer.toHexString(0xFF and bArray[i].toInt()).toUpperCase())
        }
        return sBuffer.toString()
    }

    /**
     * The increment happens before the first sleep, so after a reset the counter reads 5000 at the
     * next tick and 10000 one tick later, which means clear_card_info fires 5 to 10 s after the
     * last read. Because of the else-if, a standbyTime of 10000 would take that match instead.
     */
    var CalculateStandbyTimeThread = Thread(Runnable {
        while (true){
            // The counter grows 5000 per 5 s tick. The checks use exact equality, so standbyTime
            // only fires if it is a multiple of 5000: 60000 matches on the 12th tick and does not
            // fire again until a read resets standbyMillis.
            standbyMillis+=5000
            Log.i(TAG,"待机====i:$standbyMillis")
            Log.i(TAG,"待机 总时间:"+sp.standbyTime)
            if (standbyMillis==sp.standbyTime){
                // When Uplay.isRemove is set and Uplay.isPlay is not, the standby broadcast is
                // sent, and this service's own receiver also handles it by stopping ad uploads;
                // otherwise playback resumes.
                if (Uplay.isRemove&&!Uplay.isPlay){
                  sendBroadcast(Intent("action_standBy"))
                }else{
                    reStartUsb()
                }
            }else if (standbyMillis==10000){
                sendBroadcast(Intent("clear_card_info"))
            }
            try {
                Thread.sleep(5000)
            } catch (e: InterruptedException) {
                // onDestroy's shutdownNow ends the count.
                break
            }
        }
    })

    /**
     * Resumes the video view or the photo media player, whichever Uplay flags, then asks for the
     * play view to be shown.
     */
    private fun reStartUsb() {
        if (Uplay.isPlayVideo){
            ReadCardInfoThirdActivity.myVideoViews.start()
        }else if (Uplay.isPlayPhoto&&Uplay.uplayMediaPlay!=null){
            Uplay.uplayMediaPlay!!.start()
        }
        sendBroadcast(Intent("action_visible_playview"))
    }

    /**
     * Interrupting the pool first ends the idle counter before the ports and streams it works
     * alongside are closed and nulled.
     */
    override fun onDestroy() {
        executorService?.shutdownNow()
        mSerialPort?.close()
        mSerialPort = null
        mSerialPort1?.close()
        mSerialPort1 = null
        mOutputStream = null

        mInputStream = null

        if (DataConstants.CPU==2){
            mSerialPort2?.close()
            mSerialPort2 = null
            mOutputStream2 = null
        }

        RfidTime.getInstance().close()
        checkInitData.destroy()
        configtastmanager.destroy()
        initlog!!.destroy()
        timerTaskFace.destroy()
        standbyMillis = 0
        // The upload loop checks this flag on each pass and stops at the next check.
        isUploadADRecordThread=false
        if(tts!=null){
            tts!!.stop()
            tts!!.shutdown()
            tts = null
        }
        speeks = false
        speeking = false
        // Resetting these flags makes a later instance's speak wait for its own onInit.
        TaskService.isSpeek = false
        TaskService.isSpeekReady = false
        isSpeekFailed = false
        TaskService.Code = null
        TaskService.codeBuffer = null
        card = null
        // Companion initializers run once per process, so after this queue stays null for any
        // later service instance in the same process.
        queue = null
        unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        // on_off_change re-reads the power schedule, action_standBy halts uploads, and
        // action_uploadADRecord starts an upload session on the pool only when a network is
        // available.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "on_off_change" -> {
                    Log.i(TAG, "定时开关机时间变更")
                    configtastmanager.getConfigInfo()
                }
                "action_standBy" -> {
                    isUploadADRecord=false
                }
                "action_uploadADRecord" -> {
                    if (NetWorkUtil.isNetworkAvailable(context)) {
                        isUploadADRecord = true
                        executorService!!.execute { UploadADShowReadThread() }
                    }else{
                        Log.i(TAG, "网络无连接==上传广告记录")
                    }
                }
            }

        }
    }

    fun regBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction("on_off_change")
        filter.addAction("action_uploadADRecord")
        filter.addAction("action_standBy")
        registerReceiver(broadcastReceiver, filter)
    }

    fun UploadADShowReadThread() {

        // Each pass reloads pending records. The loop ends when none remain, when the standby
        // broadcast or a failed post clears isUploadADRecord, or when onDestroy clears
        // isUploadADRecordThread.
        while (isUploadADRecordThread) {
            adRecords = adRecordService.adRecords
            Log.i(TAG, "需要上传广告记录有" + adRecords!!.size+"   "+isUploadADRecord)
            if (adRecords!!.size>0&&isUploadADRecord){
                Log.i(TAG, "线程唤醒==============上传广告记录")
                uploadADRecords()
            }else{
                break
            }
        }

    }

    fun uploadADRecords(){
        val url = properties.connect(null, "UploadADRecord", null, null, null, null)
        Log.i(TAG,"上传广告记录的url=========="+url)
        val json = adJsonData()

        val reString = NetworkTool.postDataClient(url, json)
        Log.i(TAG, "上传广告记录返回值：$reString")
        // Records are marked posted only if the response contains "true". Those with type
        // "1" are then deleted. A failed post ends the upload loop until the next
        // action_uploadADRecord.
        if (reString != null && reString.contains("true")) {
            // Destructuring binds by position through component1 to component5, so these names
            // follow the property order of TerminalADShowRecord rather than its property names.
            for ((id, guid, createTime, showType, type) in adRecords!!) {

                Log.i(TAG, "广告记录的id："+id+guid+createTime + "   "+showType)
                adRecordService.updateIsPost(id!!)
                if (type=="1"){
                    Log.i(TAG,"删除待机广告记录")
                    adRecordService.deleteBy(id)
                }
            }
        } else {
            isUploadADRecord = false
        }
    }

    /**
     * Builds {"Mac":…, "RecordList":[{"adGuid","createTime","showType","Type"}…]}. On a
     * JSONException the trace is printed and whatever was built so far is returned.
     */
    fun adJsonData(): String {
        val json = JSONObject()
        try {
            json.put("Mac", macTex)

            val jsonArray = JSONArray()

            for (i in 0..adRecords!!.size-1) {
                val item = JSONObject()
                item.put("adGuid", adRecords!![i].adGuid)
                item.put("createTime", adRecords!![i].createTime)
                item.put("showType", adRecords!![i].showType)
                item.put("Type", adRecords!![i].type)

                jsonArray.put(item)
            }

            Log.i(TAG,"哈哈哈哈哈==========="+jsonArray)

            json.put("RecordList", jsonArray)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json.toString()
    }

    companion object {

        private var initlog: InitLog? = null

        lateinit var configtastmanager: ConfigTaskManager

        @JvmField
        var queue: Queue<Map<String,Any>>? = LinkedList()

        lateinit var sp: SharePreferenceUtil

        var speeking = true
        /**
         * speak sets speeks to whether readMode is 1 and onDone sets it to true; speeking is false
         * while an utterance is pending and playSoundAfterSpeech waits on it.
         */
        @JvmField
        var speeks = true
        @JvmField
        var isSpeek = false

        /**
         * Code and codeBuffer hold speak's arguments until onDone writes them to serial.
         */
        private var Code: String? = null
        private var codeBuffer:ByteArray? = null

        var tts: TextToSpeech? = null

        /**
         * mOutputStream is the ttyS1 stream and mOutputStream2 the ttyS3 stream, both nulled in
         * onDestroy.
         */
        @JvmField
        var mOutputStream: OutputStream? = null
        @JvmField
        var mOutputStream2: OutputStream? = null
        /**
         * true after a card read from ttyS2 and false after one from nInputStream.
         */
        var isLeftOpen=true

        // 解码, 16进制编码的字符串为 ASCII 码
        fun decode(bytes: String): String {
            // Each pair of hex digits becomes one byte, so "3132" gives bytes 0x31 and 0x32 and
            // the string "12" under the default charset. The input must be an even-length
            // uppercase string, as byteToHexString produces, since lowercase digits are not found
            // in the lookup string.
            val baos = ByteArrayOutputStream(bytes.length / 2)

            // 将每 2 位 16 进制整数组装进一个字节
            for (i in 0..bytes.length - 1 step 2) {
                baos.write(("0123456789ABCDEF".indexOf(bytes[i]) shl 4 or "0123456789ABCDEF".indexOf(bytes[i + 1])))
            }

            return String(baos.toByteArray())
        }

        /**
         * Code and codeBuffer are stored before the wait so they are set before the utterance can
         * finish. QUEUE_FLUSH drops any utterance already playing, and the utterance id in the
         * params map is what makes the progress listener's callbacks fire.
         */
        @JvmStatic
        fun speak(words: String, code: String?, b: ByteArray?) {
            val map = HashMap<String, String>()

            Code=code
            codeBuffer=b
            speeks = sp.readMode == 1
            speeking = false
            // Blocks the caller in 50 ms steps until onInit has reported success; returns without
            // speaking if the engine failed or the service was destroyed.
            while (!isSpeekReady) {
                if (tts == null || isSpeekFailed) return
                Thread.sleep(50)
            }
            map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "UTTERANCE_ID"
            tts!!.speak(words, TextToSpeech.QUEUE_FLUSH, map)
        }

        var isSpeekReady = false
        private var isSpeekFailed = false

        /**
         * Plays a sound from res/raw once isPlay is set, after the announcement in progress has
         * ended or waitMillis milliseconds have passed.
         */
        fun playSoundAfterSpeech(isPlay: Boolean, resId: Int, waitMillis: Int) {
            // Waits in 50 ms steps while speech is pending. With waitMillis 120, the sleeps start
            // at 0, 50 and 100 ms waited, so the wait ends after 150 ms.
            var waited = 0
            while (!speeking && waited < waitMillis) {
                Thread.sleep(50)
                waited += 50
            }
            if (isPlay) {
                // MediaPlayer.create returns null when the resource cannot be prepared, and the
                // player releases itself when playback completes.
                val player = MediaPlayer.create(MyApplication.mContext, resId) ?: return
                player.setOnCompletionListener { it.release() }
                player.start()
            }
        }
    }
}
