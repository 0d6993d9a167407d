/*
 * Polls the server for pending device tasks and hands each one to a background worker. run() needs
 * a network connection and a stored MAC value. It fetches the task list with a GetTasks request,
 * may reset the system clock from the server timestamp, and then splits the tasks into upgrade
 * tasks (type 9000) and all others. Only one upgrade task is kept, and the rest are reported back
 * with UpdateStatus 3. Each kept task is matched on its numeric type and queued on the cached
 * thread pool, so run() returns without waiting for the workers; unknown types are reported with
 * UpdateStatus 6.
 */
package com.oblenix.timer.task

import android.content.Context
import android.util.Log
import com.oblenix.bassfunction.CheckInitData
import com.oblenix.db.service.AdsService
import com.oblenix.db.service.PersonInfoService
import com.oblenix.db.service.SinglePageService
import com.oblenix.db.service.TerminalADService
import com.oblenix.net.service.InternetService
import com.oblenix.other.service.DataConvert
import com.oblenix.other.service.ReadProperties
import com.oblenix.parse.service.ReadJson
import com.oblenix.task.thread.AdvertiseTask
import com.oblenix.task.thread.AllPersonsTask
import com.oblenix.task.thread.BusinessAdTask
import com.oblenix.task.thread.ConfigTask
import com.oblenix.task.thread.SinglePageTask
import com.oblenix.task.thread.SinglePersonsTask
import com.oblenix.task.thread.UpdateVersionTask
import com.oblenix.task.thread.clearAllDataTask
import com.oblenix.util.DataConstants
import com.oblenix.util.DateFormatUtil
import com.oblenix.util.LogUtil
import com.oblenix.util.NetWorkUtil
import com.oblenix.util.SharePreferenceUtil
import com.oblenix.utils.domain.TaskInfo
import java.io.DataOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MyTask(private val context: Context) {
    private val sp: SharePreferenceUtil = SharePreferenceUtil.getInstance(context)

    private val busAdsService: TerminalADService = TerminalADService(context)
    private val infoService: PersonInfoService = PersonInfoService(context)
    private val checkInitData: CheckInitData
    private val adsService: AdsService = AdsService(context)
    private val pageService: SinglePageService = SinglePageService(context)

    /**
     * One cached pool serves every run() call, so workers from successive passes can run at the
     * same time and idle threads are reused.
     */
    private val executorService: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Cleared at the start of each task pass and set only by type 1000 tasks; SinglePersonsTask
     * reads it right after it is set, so it holds the id of the task being dispatched.
     */
    private var taskID: String? = null

    private val TAG = MyTask::class.java.simpleName

    private var macTex: String? = null
    private var properties: ReadProperties? = null


    init {
        checkInitData = CheckInitData(context)
        properties = ReadProperties.getInstance(context)
        // The MAC is read once at construction, so later changes in preferences are not seen by
        // this instance.
        macTex = sp.mac
    }

    fun run() {
        if (NetWorkUtil.isNetworkAvailable(context)) {
            LogUtil.write2File("请求到任务====MAC===" + macTex, context)

            // The GetTasks request is built from the MAC, so nothing is fetched when the MAC is
            // null or equals DataConstants.MACTEX.
            if (macTex == null || macTex == DataConstants.MACTEX) return

            val path1 = properties!!.connect(null, "GetTasks", null, macTex, null, null)
            Log.i(TAG, "获取后台任务的路径：${path1!!}")
            try {
                // Any exception from the request, the parsing or the casts below goes to the outer
                // catch and ends this pass; workers already queued keep running.
                val `is` = InternetService.executeGetRequest(path1)
                val strTaskJson = DataConvert.InputStreamTOString(`is`)
                Log.i(TAG, "taskjson==>：" + strTaskJson)
                val reMap = ReadJson.readTaskJson(strTaskJson)
                val list = reMap["array"] as ArrayList<HashMap<String, Any>>
                val timeStamp = reMap["timeStamp"] as String
                val time = DateFormatUtil.dateFormat4()
                // The server stamp is cut at its last colon, which drops the seconds, and compared
                // as a string with dateFormat4(); the clock is reset only when the two differ.
                if (time != timeStamp.substring(0, timeStamp.lastIndexOf(":"))) {
                    // Align the device clock with the server timestamp
                    try {
                        // A stamp shaped like YYYY-MM-DD hh:mm:ss becomes YYYYMMDD.hhmmss for date
                        // -s; any other shape fails the digits-with-optional-fraction check and is
                        // only logged.
                        val newTime = timeStamp.replace("-".toRegex(), "").replace(" ", ".").replace(":".toRegex(), "")
                        if (newTime.matches(Regex("[0-9]+(\\.[0-9]+)?"))) {
                            // The commands go to a root shell, and the process is not waited on,
                            // so the clock change can take effect after the task loop has started.
                            val process = Runtime.getRuntime().exec("su")
                            val os = process.outputStream
                            val dos = DataOutputStream(os)
                            dos.writeBytes("/system/bin/date -s $newTime\n")
                            dos.writeBytes("clock -w\n")
                            dos.writeBytes("exit\n")
                            dos.flush()
                        } else {
                            Log.i(TAG, "timeStamp format not recognised: $timeStamp")
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                this.taskID = null

                var upgradeTask: TaskInfo
                val ary = ArrayList<TaskInfo>()
                val upgradeTasks = ArrayList<TaskInfo>()
                var q = 0
                val m = list.size
                // Each entry must hold all five keys as strings; a missing key or a value of
                // another type throws in the cast and ends the whole pass.
                while (q < m) {
                    val cTime = list[q]["CreateTime"] as String
                    val function = list[q]["function"] as String
                    val ptid = list[q]["ptid"] as String
                    val type = list[q]["type"] as String
                    val id = list[q]["id"] as String
                    if ("9000" == type) {

                        upgradeTasks.add(TaskInfo(cTime, function, ptid, type, id))

                    } else {
                        ary.add(TaskInfo(cTime, function, ptid, type, id))
                    }

                    q++
                }
                // Only the first upgrade task after sorting by creation time is executed
                upgradeTasks.sortWith(Comparator { o1: TaskInfo, o2: TaskInfo ->
                    val (value) = o1
                    val (value1) = o2

                    try {
                        return@Comparator DateFormatUtil.timeDifference(value, value1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return@Comparator 0
                })
                // The chosen upgrade task is appended after all other tasks, so it is dispatched
                // last in this pass.
                if (upgradeTasks.size > 0) {
                    ary.add(upgradeTasks[0])

                    upgradeTasks.removeAt(0)
                }
                var path2 = ""
                // Each remaining upgrade task is reported with status 3 and never run; path2 is
                // reused later for the status 6 reports.
                for (oo in 0 until upgradeTasks.size) {


                    upgradeTask = upgradeTasks[oo]

                    val upgradeTaskId = upgradeTask.taskid

                    path2 = properties!!.connect(null, "UpdateStatus", "3", macTex, upgradeTaskId, null)
                    InternetService.executeGetRequest(path2)


                }
                var mm = 0
                val mmm = ary.size
                while (mm < mmm) {

                    // A type that is not numeric makes parseInt throw, which skips every task
                    // after it in the list.
                    val taskType = Integer.parseInt(ary[mm].taskType)
                    when (taskType) {

                        1000 -> {
                            this.taskID = ary[mm].taskid
                            val ptid = ary[mm].taskPtid
                            // A ptid equal to this fixed id sends the all-persons worker; any
                            // other ptid sends a single-person worker for that ptid.
                            if ("00000000-0000-0000-0000-000000000000" == ptid) {

                                LogUtil.write2File("所有人员信息数据任务", context)
                                Log.i(TAG, "所有人员信息数据任务")
                                executorService.execute(AllPersonsTask(ary[mm].taskid!!, properties!!, infoService, context, checkInitData, macTex!!))
                            } else {

                                LogUtil.write2File("单个人员信息数据任务", context)
                                Log.i(TAG, "单个人员信息数据任务")
                                // taskID was set just above from the same entry, so it matches
                                // ary[mm].taskid.
                                executorService.execute(SinglePersonsTask(taskID!!, ptid!!, ary[mm].taskFunction!!, context, checkInitData, infoService, macTex!!))
                            }
                        }


                        3000 -> {

                            LogUtil.write2File("配置文件更新任务", context)
                            Log.i(TAG, "配置文件更新任务")
                            executorService.execute(ConfigTask(ary[mm].taskid!!, context, macTex!!))
                        }


                        7000 ->                                //广告数据任务
                        {
                            LogUtil.write2File("幼儿园广告数据任务", context)
                            Log.i(TAG, "幼儿园广告数据任务")
                            executorService.execute(AdvertiseTask(ary[mm].taskid!!, ary[mm].taskFunction!!, ary[mm].taskPtid!!, ary[mm].taskType!!, context, adsService, checkInitData, macTex!!))
                        }


                        4001 -> {

                            LogUtil.write2File("滚动提示数据任务", context)
                            Log.i(TAG, "滚动提示数据任务")
                            executorService.execute(SinglePageTask(ary[mm].taskid!!, ary[mm].taskPtid!!, ary[mm].taskFunction!!, context, pageService, macTex!!))
                        }


                        7004 ->                                //待机状态广告数据
                        {
                            LogUtil.write2File("待机广告数据任务", context)
                            Log.i(TAG, "待机广告数据任务")
                            // Types 7004 and 7005 both use BusinessAdTask and differ only in the
                            // mode argument: 1 here, 2 for 7005.
                            executorService.execute(BusinessAdTask(ary[mm].taskid!!, ary[mm].taskFunction!!, ary[mm].taskPtid!!, 1,
                                    context, macTex!!, checkInitData, busAdsService))
                        }

                        7005 ->                                //刷卡广告数据任务
                        {
                            LogUtil.write2File("刷卡广告数据任务", context)
                            Log.i(TAG, "刷卡广告数据任务")
                            executorService.execute(BusinessAdTask(ary[mm].taskid!!, ary[mm].taskFunction!!, ary[mm].taskPtid!!, 2,
                                    context, macTex!!, checkInitData, busAdsService))
                        }

                        9000 -> {

                            LogUtil.write2File("版本升级任务", context)
                            // Here the patch URL request runs on the calling thread before the
                            // worker is queued, so a slow response delays dispatch of any later
                            // tasks.
                            val path = ReadProperties.getInstance(context).connect("", "GetDlPatch", null, macTex, ary[mm].taskid, null)
                            Log.i(TAG, "版本升级任务${path!!}")
                            val html1 = DataConvert.InputStreamTOString(InternetService.executeGetRequest(path))

                            Log.i(TAG, "版本升级任务$html1")
                            val apk = ReadJson.readApkUrl(html1)
                            executorService.execute(UpdateVersionTask(ary[mm].taskid!!, apk, context, sp))
                        }

                        9999 -> {

                            LogUtil.write2File("清除本地数据的任务", context)
                            Log.i(TAG, "清除本地数据的任务")
                            executorService.execute(clearAllDataTask(ary[mm].taskid!!, ary[mm].taskFunction!!, context, checkInitData, macTex!!))
                        }
                        else -> {

                            // Unrecognised types are not run; the server is told with status 6.
                            path2 = properties!!.connect(null, "UpdateStatus", "6", macTex, ary[mm].taskid, null)
                            InternetService.executeGetRequest(path2)
                        }
                    }
                    mm++
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Log.i(TAG, "网络无连接==获取任务")
        }

    }
}
