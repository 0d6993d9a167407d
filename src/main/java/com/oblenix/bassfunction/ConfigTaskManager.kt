/*
 * Loads a device's settings when the object is built, keeps them in the shared preferences object
 * `sp`, and starts a heartbeat that repeats every ten minutes. `initConfig` reads `config.xml`,
 * which holds the identifier, the domain and per-device flags. A valid `config.json`, when
 * present, supplies the timing and the host. When files are missing or broken, it falls back to
 * `DataConstants` defaults and rewrites `config.xml`. Boot schedules parsed from the JSON go
 * through `timming` into the `WeekmissDao` table and `AutoBootUtil`, and the firmware version is
 * posted to the server once settings are stored. The companion fields `info` and `sp` are shared
 * by every instance and by the worker threads.
 */
package com.oblenix.bassfunction

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.oblenix.activity.R
import com.oblenix.db.service.WeekmissDao
import com.oblenix.net.service.InternetService
import com.oblenix.other.service.DataConvert
import com.oblenix.other.service.ReadProperties
import com.oblenix.parse.service.JdomXML
import com.oblenix.parse.service.ReadJson
import com.oblenix.rfidtime.RfidTime
import com.oblenix.util.AutoBootUtil
import com.oblenix.util.DataConstants
import com.oblenix.util.LogUtil
import com.oblenix.util.NetWorkUtil
import com.oblenix.util.SharePreferenceUtil
import com.oblenix.util.VersionConfig
import com.oblenix.utils.domain.BootList
import com.oblenix.utils.domain.ConfigInfo
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import org.jdom.Element
import org.jdom.output.XMLOutputter
import org.json.JSONObject

/**
 * The constructor does all the loading, so building an instance touches disk and may start network
 * and timer threads.
 */
class ConfigTaskManager(private val context: Context) {

    /**
     * Server base address. It comes from `config.xml`, or from the JSON `host` plus a trailing
     * slash when `config.json` is valid.
     */
    private var domainName: String? = null

    /**
     * Device identifier read from the `mac` element with spaces stripped, or generated by
     * `createMac` when no `config.xml` exists yet.
     */
    private var macTex: String? = null
    /**
     * Milliseconds after `initConfig`, converted from the seconds stored in the files.
     */
    private var StandbyTime: Int = 0
    /**
     * Set to 0 when `config.xml` has no `isNewCpu` element and 2 when it has one. It is set to 1
     * after a fresh config is created.
     */
    private var isNewCpu: Int = 0
    private var ReadMode: Int = 0

    private var dao: WeekmissDao? = null
    /**
     * Boot schedule from the last parsed `config.json`. It is written both by `initConfig` and by
     * the `getConfigInfo` thread.
     */
    private var bootLists: ArrayList<BootList>? = null
    private var properties: ReadProperties
    private var dirPath: String = ""
    private var PostVersionThread: Thread? = null
    private var getConfigThread: Thread? = null
    private var sendHeartbeatTimer: Timer? = null

    private var partitionRead: Int = 0


    /**
     * Order matters here. `sp`, `dirPath` and `dao` must all be set before `initConfig`, because
     * it dereferences `sp` with `!!`, builds file paths from `dirPath`, and may reach `dao`
     * through `timming`.
     */
    init {
        this.properties = ReadProperties.getInstance(this.context)
        sp = SharePreferenceUtil.getInstance(context)
        RfidTime.getInstance().open(sp!!)
        dirPath = context.resources.getString(R.string.dir_path)
        dao = WeekmissDao(context)
        initConfig()
        sendHeartbeatTimer = Timer()
        // A delay of 0 runs the first heartbeat at once. After that it repeats every 10 * 60 *
        // 1000 = 600000 ms on the timer's own thread.
        sendHeartbeatTimer!!.schedule(SendHeartbeatTask(), 0, 10 * 60 * 1000L)
    }

    /**
     * Cancelling the timer stops future heartbeats, but a run already in progress finishes. The
     * database is closed afterwards, so `timming` must not be called on this instance again.
     */
    fun destroy() {
        sendHeartbeatTimer!!.cancel()
        dao!!.closeDB()
    }

    /**
     * Any path that fails to produce a usable `config.json` deletes it and starts over through
     * recursion. All paths end by copying the settings into `sp` and posting the version. The
     * returned map holds only `bootLists`, and only when a JSON config supplied them.
     */
    private fun initConfig(): Map<String, Any> {
        LogUtil.write2File("配置文件初始化", context)
        var Reader: String
        var clearPhotoDate: String? = null
        var isConfigExits = false
        var heartSpeedTime = 0
        val map = HashMap<String, Any>()
        isConfigExits = JdomXML.isConfigExits(dirPath)
        var doc: Element
        Reader = ""

        Log.i(context.javaClass.simpleName, "isConfigExits===" + isConfigExits)

        if (isConfigExits) {

            doc = JdomXML.readXML(context, dirPath)!!
            val node = doc.getChild("mac")
            macTex = node.value

            // Spaces are stripped so that the identifier sent in the version URL has no blanks.
            this.macTex = macTex!!.replace(" ".toRegex(), "")
            // An older `config.xml` without `domainName` gets the default added and is written
            // back. It is rewritten in place, so later reads find the element.
            if (doc.getChild("domainName") == null) {
                domainName = DataConstants.DOMAINNAME
                doc.addContent(Element("domainName").setText(domainName))
                val out = XMLOutputter()
                try {
                    out.output(doc, FileOutputStream(dirPath + "ConfigFile/config.xml"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                val nodeDomain = doc.getChild("domainName")
                domainName = nodeDomain.value
            }
            // Only the presence of the element is checked, never its text, so any `isNewCpu`
            // element yields 2.
            if (doc.getChild("isNewCpu") == null) {
                isNewCpu = 0
            } else {
                isNewCpu = 2
            }
            sp!!.isNewCpu = isNewCpu

            val configfile = File(dirPath + "ConfigFile/config.json")
            if (configfile.exists()) {
                val configJson: String
                if (configfile.length() > 0) {
                    try {
                        val `is` = FileInputStream(configfile)
                        val isr = InputStreamReader(`is`)
                        val bfReader = BufferedReader(isr)
                        val sb = StringBuffer()
                        while (true) {
                            val jsonstr = bfReader.readLine() ?: break
                            sb.append(jsonstr)
                        }
                        `is`.close()
                        configJson = sb.toString()
                        // `info` is assigned before the `State` check, so a parsed object stays in
                        // the companion even when the file is then rejected and deleted.
                        info = ReadJson.readConfigJson(configJson, context)
                        if (!TextUtils.isEmpty(sb.toString())) {
                            if (sb.toString().contains("{")) {
                                val obj = JSONObject(sb.toString())
                                val State = obj.getString("State")
                                // The file is accepted only when `State` contains "true".
                                // Otherwise, and when the content is empty or has no `{`, it is
                                // deleted.
                                if (State.contains("true")) {
                                    Log.i(context.javaClass.simpleName, "配置文件获取正确")
                                    // waitingtime and heartspeedtime are seconds in the JSON, for
                                    // example "30" becomes 30000 ms. A non-numeric value throws
                                    // into the outer catch, which deletes config.json.
                                    StandbyTime = Integer.parseInt(info!!.waitingtime) * 1000
                                    heartSpeedTime = Integer.parseInt(info!!.heartspeedtime) * 1000
                                    clearPhotoDate = DataConstants.CLEAR_PHOTO_TIME
                                    // `ReadMode` is taken as given, with no scaling, unlike the
                                    // two timing values above.
                                    ReadMode = Integer.parseInt(info!!.readMode)
                                    this.domainName = info!!.host!! + "/"
                                    Log.i(context.javaClass.simpleName, "配置文件存在" + StandbyTime)
                                    // `config.xml` is read again so that a missing `partitionRead`
                                    // can be added and saved. Any failure to write it is ignored.
                                    doc = JdomXML.readXML(context, dirPath)!!

                                    if (doc.getChild("partitionRead") != null) {
                                        val node1 = doc.getChild("partitionRead")
                                        this.partitionRead = Integer.parseInt(node1.value)
                                    } else {
                                        this.partitionRead = DataConstants.PARTITION_READ
                                        doc.addContent(Element("partitionRead").setText("" + this.partitionRead))
                                        val out = XMLOutputter()
                                        try {
                                            out.output(doc, FileOutputStream(dirPath + "ConfigFile/config.xml"))
                                        } catch (e: Exception) {
                                        }

                                    }
                                    bootLists = info!!.bootList
                                    // Pushes the JSON boot schedule into the database and boot
                                    // scheduler straight away. On this path `Reader` stays empty
                                    // and `clearPhotoDate` stays at its default.
                                    timming()

                                } else {
                                    configfile.delete()
                                }
                            } else {
                                configfile.delete()
                            }
                        } else {
                            configfile.delete()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        configfile.delete()
                    }
                    // A rejected config.json is gone now, so the settings come from config.xml.
                    if (!configfile.exists()) return initConfig()

                } else {
                    // An empty `config.json` is deleted and the settings are read from
                    // `config.xml`, just as if the JSON file did not exist.
                    configfile.delete()
                    try {
                        doc = JdomXML.readXML(context, dirPath)!!
                        var node1 = doc.getChild("mac")
                        val mac = node1.value
                        macTex = mac.replace(" ".toRegex(), "")
                        node1 = doc.getChild("domainName")
                        domainName = node1.value
                        node1 = doc.getChild("reader")
                        Reader = node1.value
                        node1 = doc.getChild("time")
                        // The `time` and `Heartspeedtime` elements hold seconds. For example, 60
                        // becomes 60000 ms.
                        StandbyTime = Integer.parseInt(node1.value) * 1000
                        node1 = doc.getChild("Heartspeedtime")
                        heartSpeedTime = Integer.parseInt(node1.value) * 1000
                        node1 = doc.getChild("clearPhotoDate")
                        clearPhotoDate = node1.value
                        // Missing `partitionRead` and `ReadMode` elements are filled with defaults
                        // and saved. A later start then reads them instead of the defaults.
                        if (doc.getChild("partitionRead") != null) {
                            val node = doc.getChild("partitionRead")
                            this.partitionRead = Integer.parseInt(node.value)
                        } else {
                            this.partitionRead = DataConstants.PARTITION_READ
                            doc.addContent(Element("partitionRead").setText("" + this.partitionRead))
                            val out = XMLOutputter()
                            out.output(doc, FileOutputStream(dirPath + "ConfigFile/config.xml"))
                        }
                        if (doc.getChild("ReadMode") != null) {
                            val node1 = doc.getChild("ReadMode")
                            this.ReadMode = Integer.parseInt(node1.value)
                        } else {
                            this.ReadMode = DataConstants.ReadMode
                            doc.addContent(Element("ReadMode").setText("" + this.ReadMode))
                            val out = XMLOutputter()
                            out.output(doc, FileOutputStream(dirPath + "ConfigFile/config.xml"))
                        }
                    } catch (e: Exception) {
                        // Any missing required element, which throws when `.value` is read on
                        // null, or any non-numeric value lands here. The broken `config.xml` is
                        // deleted and rebuilt entirely from defaults.
                        val configfile2 = File(dirPath + "ConfigFile/config.xml")
                        if (configfile2.exists())
                            configfile2.delete()

                        macTex = DataConstants.MACTEX
                        domainName = DataConstants.DOMAINNAME
                        Reader = DataConstants.READER
                        StandbyTime = DataConstants.STAND_BY_TIME
                        heartSpeedTime = DataConstants.HEART_SPEED_TIME
                        clearPhotoDate = DataConstants.CLEAR_PHOTO_TIME
                        partitionRead = DataConstants.PARTITION_READ
                        this.ReadMode = DataConstants.ReadMode
                        // The defaults are written before scaling, so the file keeps seconds. For
                        // example, a default of 30 is stored as 30 and held in memory as 30000 ms
                        // after the next two lines.
                        JdomXML.writeXML(DataConstants.APP_VERSION, macTex, domainName, Reader, clearPhotoDate, heartSpeedTime, StandbyTime,
                                partitionRead, this.ReadMode, context, dirPath)
                        Log.i(context.javaClass.simpleName, "配置文件不存在")
                        StandbyTime = StandbyTime * 1000
                        heartSpeedTime = heartSpeedTime * 1000
                    }

                }
            } else {
                // Reached when `config.json` does not exist, including on the recursive call after
                // a rejected JSON file. It parses `config.xml` the same way as the empty-JSON
                // branch.
                try {
                    doc = JdomXML.readXML(context, dirPath)!!
                    var node1 = doc.getChild("mac")
                    val mac = node1.value
                    macTex = mac.replace(" ".toRegex(), "")
                    node1 = doc.getChild("domainName")
                    domainName = node1.value
                    node1 = doc.getChild("reader")
                    Reader = node1.value
                    node1 = doc.getChild("time")
                    StandbyTime = Integer.parseInt(node1.value) * 1000
                    node1 = doc.getChild("Heartspeedtime")
                    heartSpeedTime = Integer.parseInt(node1.value) * 1000
                    node1 = doc.getChild("clearPhotoDate")
                    clearPhotoDate = node1.value
                    if (doc.getChild("partitionRead") != null) {
                        val node = doc.getChild("partitionRead")
                        this.partitionRead = Integer.parseInt(node.value)
                    } else {
                        this.partitionRead = DataConstants.PARTITION_READ
                        doc.addContent(Element("partitionRead").setText("" + this.partitionRead))
                        val out = XMLOutputter()
                        out.output(doc, FileOutputStream(dirPath + "ConfigFile/config.xml"))
                    }
                    if (doc.getChild("ReadMode") != null) {
                        val node1 = doc.getChild("ReadMode")
                        this.ReadMode = Integer.parseInt(node1.value)
                    } else {
                        this.ReadMode = DataConstants.ReadMode
                        doc.addContent(Element("ReadMode").setText("" + this.ReadMode))
                        val out = XMLOutputter()
                        out.output(doc, FileOutputStream(dirPath + "ConfigFile/config.xml"))
                    }
                } catch (e: Exception) {
                    val configfile2 = File(dirPath + "ConfigFile/config.xml")
                    if (configfile2.exists())
                        configfile2.delete()

                    macTex = DataConstants.MACTEX
                    domainName = DataConstants.DOMAINNAME
                    Reader = DataConstants.READER
                    StandbyTime = DataConstants.STAND_BY_TIME
                    heartSpeedTime = DataConstants.HEART_SPEED_TIME
                    clearPhotoDate = DataConstants.CLEAR_PHOTO_TIME
                    partitionRead = DataConstants.PARTITION_READ
                    this.ReadMode = DataConstants.ReadMode
                    // Picks the `writeXML` overload by flag. When `isNewCpu` is 0, the rebuilt
                    // file gets no `isNewCpu` element, so the flag reads as 0 again on the next
                    // start.
                    if (isNewCpu == 0) {
                        JdomXML.writeXML(DataConstants.APP_VERSION, macTex, domainName, Reader, clearPhotoDate,
                                heartSpeedTime, StandbyTime, partitionRead, this.ReadMode, context, dirPath)
                    } else {
                        JdomXML.writeXML(DataConstants.APP_VERSION, macTex, domainName, isNewCpu, Reader, clearPhotoDate,
                                heartSpeedTime, StandbyTime, partitionRead, this.ReadMode, context, dirPath)
                    }
                    Log.i(context.javaClass.simpleName, "配置文件不存在")
                    StandbyTime = StandbyTime * 1000
                    heartSpeedTime = heartSpeedTime * 1000
                }

            }
        } else {
            // First run with no `config.xml`: the identifier comes from the clock and every other
            // setting takes its default before the file is created.
            macTex = createMac()
            domainName = DataConstants.DOMAINNAME
            isNewCpu = DataConstants.ISNEWCPU
            Reader = DataConstants.READER
            StandbyTime = DataConstants.STAND_BY_TIME
            heartSpeedTime = DataConstants.HEART_SPEED_TIME
            clearPhotoDate = DataConstants.CLEAR_PHOTO_TIME
            partitionRead = DataConstants.PARTITION_READ
            this.ReadMode = DataConstants.ReadMode
            JdomXML.writeXML(DataConstants.APP_VERSION, macTex, domainName, isNewCpu, Reader, clearPhotoDate, heartSpeedTime, StandbyTime,
                    partitionRead, this.ReadMode, context, dirPath)
            Log.i(context.javaClass.simpleName, "配置文件不存在")
            StandbyTime = StandbyTime * 1000
            heartSpeedTime = heartSpeedTime * 1000
            // The file receives `DataConstants.ISNEWCPU`, but memory and `sp` receive 1. On the
            // next start, the flag is derived from the file as 0 or 2.
            isNewCpu = 1
        }

        // Every branch converges here. `macTex`, `domainName` and `clearPhotoDate` must be
        // non-null by now, or the `!!` operators throw out of the constructor.
        sp!!.mac = macTex!!
        Log.i(context.javaClass.simpleName, "域名=============" + domainName!!)
        sp!!.domainName = domainName!!

        sp!!.isNewCpu = isNewCpu

        sp!!.reader = Reader
        sp!!.clearPhotoTime = clearPhotoDate!!
        sp!!.heartSpeedTime = heartSpeedTime
        sp!!.standbyTime = StandbyTime
        sp!!.partitionRead = this.partitionRead
        sp!!.readMode = this.ReadMode

        // Runs after `sp` is filled, using the `macTex` just resolved.
        PostVersion()
        Log.i(context.javaClass.simpleName, "mac:" + sp!!.mac)
        if (bootLists != null) {
            map["bootLists"] = bootLists!!
        }



        return map
    }

    /**
     * Re-reads `config.json` on a new thread and refreshes `info`, `bootLists`, the boot schedule
     * and `sp.readMode`. Unlike `initConfig`, it does not check `State`. A missing file or any
     * parse error is swallowed and changes nothing further.
     */
    fun getConfigInfo() {
        getConfigThread = object : Thread() {
            override fun run() {
                val file = File(dirPath + "ConfigFile/config.json")
                try {
                    val `is` = FileInputStream(file)
                    val isr = InputStreamReader(`is`)
                    val bfReader = BufferedReader(isr)
                    val sb = StringBuffer()
                    while (true) {
                        val jsonstr = bfReader.readLine() ?: break
                        sb.append(jsonstr)
                    }
                    `is`.close()
                    val configJson = sb.toString()
                    info = ReadJson.readConfigJson(configJson, context)
                    if (info != null) {
                        bootLists = info!!.bootList
                        timming()
                        sp!!.readMode = Integer.parseInt(info!!.readMode)
                    }
                } catch (e: Exception) {
                }

            }
        }
        getConfigThread!!.start()
    }

    /**
     * Builds an identifier from the local clock in the form YYYY-MM-DD-hhmm followed by the tens
     * digit of the seconds. `substring(12, 13)` keeps only that one digit of the 14-digit
     * timestamp.
     */
    fun createMac(): String {
        val date = Date()
        val sdf = SimpleDateFormat("yyyyMMddHHmmss")// 可以方便地修改日期格式
        val timestamp = sdf.format(date)
        val Year = timestamp.substring(0, 4)
        val Mouth = timestamp.substring(4, 6)
        val Days = timestamp.substring(6, 8)
        val Hours = timestamp.substring(8, 10)
        val Minute = timestamp.substring(10, 12)
        val sec = timestamp.substring(12, 13)
        val macTex = Year + "-" + Mouth + "-" + Days + "-" + Hours + Minute + sec
        return macTex
    }

    /**
     * Does nothing for a null or empty list. Otherwise it clears the `WeekmissDao` table first,
     * then hands schedules to `AutoBootUtil`. The two checks are independent, so both can run for
     * one call.
     */
    fun timming() {
        if (bootLists != null) {
            if (bootLists!!.size > 0) {
                dao!!.Deletetall()

                if ("com.oblenix.activity.ReadCardInfoThirdActivity" == context.javaClass.name) {
                    // Only for that activity as the context, and only the first entry's start and
                    // end times are used.
                    AutoBootUtil.getInstence(context).setboot(context, bootLists!![0].bootStartTime, bootLists!![0].bootEndTime)
                }
                // On devices whose model string is WTA83X, the whole list is passed.
                if ("WTA83X" == Build.MODEL) {
                    AutoBootUtil.getInstence(context).wotuSetBoot(context, bootLists!!)
                }

            }
        }
    }

    /**
     * Skipped when the network is down or the identifier is null or the `DataConstants.MACTEX`
     * fallback. An empty identifier is also skipped. The request runs on its own thread and only
     * logs the response.
     */
    fun PostVersion() {
        if (NetWorkUtil.isNetworkAvailable(context)) {
            if (macTex == null || macTex == DataConstants.MACTEX) {
                return
            }
            if (macTex != null) {
                if (macTex!!.length > 0) {
                    PostVersionThread = object : Thread() {
                        override fun run() {
                            var inputStream: InputStream? = null
                            try {
                                Log.i("configTaskManager", "提交版本号:" + properties.readHost()
                                        + "Android/AndroidGetTasksVersion" + "(" + macTex + ","
                                        + VersionConfig.getVerCode(context) + ")")
                                // The URL is the host from `ReadProperties` plus
                                // `Android/AndroidGetTasksVersion(mac,versionCode)`. Request
                                // errors are swallowed, and the stream is closed in `finally` when
                                // it was opened.
                                inputStream = InternetService
                                        .executeGetRequest(properties.readHost()
                                                + "Android/AndroidGetTasksVersion" + "(" + macTex + ","
                                                + VersionConfig.getVerCode(context) + ")")
                                Log.i("configTaskManager", "提交版本号result==>" + DataConvert.InputStreamTOString(inputStream))
                            } catch (e: Exception) {
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream!!.close()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }

                                }
                            }
                            super.run()
                        }
                    }
                    PostVersionThread!!.start()
                }
            }

        }
    }

    companion object {

        /**
         * The last parsed `ConfigInfo`, shared across all instances. It is written by `initConfig`
         * and by the `getConfigInfo` thread without synchronization.
         */
        var info: ConfigInfo? = null
        /**
         * Replaced by each new instance's `init`. Every instance and thread then writes to that
         * same preferences object.
         */
        private var sp: SharePreferenceUtil? = null
    }

    /**
     * An inner class, so each run uses the outer `context` for logging. Every run sends a
     * heartbeat through `RfidTime` and appends the time to the log file.
     */
    inner class SendHeartbeatTask : TimerTask() {
        override fun run() {
            RfidTime.getInstance().sendHeartbeat()

            val HeartbeatTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
            LogUtil.write2File("通讯时间：$HeartbeatTime", context)
            Log.i(context.javaClass.simpleName, "" + HeartbeatTime + "isNewCpu===============每隔10分钟向单片机进行一次通讯")
        }
    }

}
