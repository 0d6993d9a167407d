/*
 * Runs one background task that syncs a single person record with the server. ReadProperties is
 * obtained at construction. run() then builds three status URLs for taskid, reports "2", and
 * builds the fetch URL from taskPtid. For function 1 or 3 it downloads the person JSON and parses
 * it with CheckInitData; only when exactly one record comes back does it update that record by
 * guid, download its image and report "3". Function 2 deletes by taskPtid and reports "3". A
 * rejected response or any exception reports "4".
 */
package com.oblenix.task.thread

import android.content.Context
import android.util.Log
import com.oblenix.bassfunction.CheckInitData
import com.oblenix.db.service.PersonInfoService
import com.oblenix.net.service.InternetService
import com.oblenix.other.service.DataConvert
import com.oblenix.other.service.ReadProperties
import com.oblenix.util.LogUtil
import org.json.JSONObject

/**
 * 单个人员信息工作线程
 */
class SinglePersonsTask
/**
 * 构造方法，接收参数
 * @param taskid
 * @param taskFunction
 * @param macTex 机身编号
 */
(internal var taskid: String, internal var taskPtid: String, internal var taskFunction: String,
        /** 上下文  */
 private val context: Context,
        /** 信息匹配类  */
 private val checkInitData: CheckInitData,
        /** 单个人员对应的信息处理  */
 private val infoService: PersonInfoService,
 private val macTex: String) : Thread() {

    /** 生成单个人员对应的url地址  */
    internal var path: String? = null
    private var properties: ReadProperties? = null
    /** 更新任务的TASKS表  */
    internal lateinit var updateStatusExc: String
    internal lateinit var updateStatusFin: String
    internal lateinit var updateStatusErr: String

    private val TAG = javaClass.simpleName

    // ReadProperties.getInstance runs on the thread that creates the task, not inside run().
    init {
        properties = ReadProperties.getInstance(context)
    }

    override fun run() {
        Log.i(TAG, "单个人员信息操作==========================")
        //now begin to change the page
        this.updateStatusExc = properties!!.connect(null, "UpdateStatus", "2", macTex, taskid, null)
        this.updateStatusFin = properties!!.connect(null, "UpdateStatus", "3", macTex, taskid, null)
        this.updateStatusErr = properties!!.connect(null, "UpdateStatus", "4", macTex, taskid, null)

        InternetService.executeGetRequest(updateStatusExc)

        // The fetch path uses taskPtid, while the status URLs use taskid.
        this.path = properties!!.connect(null, "GetSinglePerson", null, macTex, taskPtid, null)
        try {
            // A non-numeric taskFunction throws here and is reported as "4". Numbers other than 1,
            // 2 or 3 send no final status.
            if (Integer.parseInt(taskFunction) == 1 || Integer.parseInt(taskFunction) == 3) { //增加|修改
                Log.i(TAG, "单个人员信息==>增加|修改" + taskFunction)
                val `is` = InternetService.executeGetRequest(path)
                val singlePersonJson = DataConvert.InputStreamTOString(`is`)
                // A null or empty body skips parsing and goes straight to the error status.
                if (singlePersonJson != null && singlePersonJson.length > 0) {
                    val status = JSONObject(singlePersonJson)
                    // State is matched by substring, so any value containing "true" passes.
                    if (status.getString("State").contains("true")) {
                        //后台返回的人员信息
                        val infolist = checkInitData.downPersonsInfo(singlePersonJson, taskPtid)
                        // If downPersonsInfo returns null, infolist!! throws and the catch reports
                        // "4".
                        LogUtil.write2File("更新单个人员数据,条数：" + infolist!!.size, context)
                        //条数冲突状况
                        if (infolist.size == 1) {
                            val info = infolist[0]
                            val guid = info.guid
                            // The local row is updated first, matched by the record's guid. A null
                            // guid throws into the catch, so the image is not downloaded and "3"
                            // is not sent.
                            infoService.updatePersonInfoByGuid(guid!!, info)
                            //==============保存到本地图像================
                            checkInitData.downImg(info)
                            //更新tasks表
                            InternetService.executeGetRequest(updateStatusFin)
                        } else {
                            // None or several records for one task: reported as an error.
                            InternetService.executeGetRequest(updateStatusErr)
                        }
                    } else {
                        //状态错误
                        InternetService.executeGetRequest(updateStatusErr)
                    }
                } else {
                    //状态错误
                    InternetService.executeGetRequest(updateStatusErr)
                }

            } else if (Integer.parseInt(taskFunction) == 2) { //删除
                Log.i(TAG, "单个人员信息==>删除" + taskFunction)
                // taskPtid serves as the person's guid for the delete.
                infoService.deletePersonInfoByGuid(taskPtid)
                InternetService.executeGetRequest(updateStatusFin)
            }

        } catch (e: Exception) {
            // The stack trace is printed, then the task is still marked "4" on the server.
            e.printStackTrace()

            InternetService.executeGetRequest(updateStatusErr)

        }

    }
}
