/*
 * Runs one background task that syncs a single notice page with the server and reports its
 * progress through status URLs. run() builds a fetch URL from taskPtid and three status URLs from
 * taskid, then reports "2". For function 1 or 3 it downloads, parses and saves the page; for
 * function 2 it deletes the page locally by taskPtid. Success reports "3" and failure reports "4".
 * If no exception is thrown, "action_refresh_notice" is then broadcast.
 */
package com.oblenix.task.thread

import android.content.Context
import android.content.Intent
import android.util.Log
import com.oblenix.db.service.SinglePageService
import com.oblenix.net.service.InternetService
import com.oblenix.other.service.DataConvert
import com.oblenix.other.service.ReadProperties
import com.oblenix.parse.service.ReadJson
import org.json.JSONObject

/**
 * 单个温馨提示工作线程
 */
class SinglePageTask
/**
 * 构造方法，接收参数
 * @param taskid
 * @param taskFunction
 * @param macTex 机身编号
 */
(internal var taskid: String, internal var taskPtid: String, internal var taskFunction: String,
        /** 上下文  */
 private val context: Context,
        /** 单个温馨提示对应的信息处理  */
 private val pageService: SinglePageService,
 private val macTex: String) : Thread() {

    /** 生成请求对应的url地址  */
    private var properties: ReadProperties? = null
    /** 更新任务的TASKS表  */
    internal lateinit var updateStatusExc: String
    internal lateinit var updateStatusFin: String
    internal lateinit var updateStatusErr: String
    private val TAG = javaClass.getSimpleName()

    override fun run() {
        this.properties = ReadProperties.getInstance(context)
        var path = properties!!.connect(null, "GetDlSinglePages", null, macTex, taskPtid, null)
        // All three status URLs are built before the try block, so the catch block can send
        // updateStatusErr.
        this.updateStatusExc = properties!!.connect(null, "UpdateStatus", "2", macTex, taskid, null)
        this.updateStatusFin = properties!!.connect(null, "UpdateStatus", "3", macTex, taskid, null)
        this.updateStatusErr = properties!!.connect(null, "UpdateStatus", "4", macTex, taskid, null)
        Log.i(TAG, "温馨提示path" + path!!)
        //now begin to change the page
        InternetService.executeGetRequest(updateStatusExc)
        try {
            // taskFunction is parsed on every comparison, so a non-numeric value throws and ends
            // in the catch with status "4". Any number other than 1, 2 or 3 skips both branches
            // and sends no final status, but the broadcast is still sent.
            if (Integer.parseInt(taskFunction) == 1 || Integer.parseInt(taskFunction) == 3) { //增加|修改
                Log.i(TAG, "温馨提示taskFunction==>增加|修改" + taskFunction)
                val `is` = InternetService.executeGetRequest(path)
                val singlePageJson = DataConvert.InputStreamTOString(`is`)
                Log.i(TAG, "singlepagejson==>" + singlePageJson!!)
                if (singlePageJson.length > 0) {
                    val obj = JSONObject(singlePageJson)
                    val state = obj.getString("State")
                    // The test is a substring match on State, not an equality check.
                    if (state.contains("true")) {
                        val page = ReadJson.readSinglePageJson(singlePageJson)
                        // If readSinglePageJson returns null, page!! throws and the catch reports
                        // "4".
                        pageService.save(page!!)
                        InternetService.executeGetRequest(updateStatusFin)
                    } else {
                        InternetService.executeGetRequest(updateStatusErr)
                    }
                } else {
                    InternetService.executeGetRequest(updateStatusErr)
                }
            } else if (Integer.parseInt(taskFunction) == 2) { //删除
                Log.i(TAG, "温馨提示taskFunction==>删除" + taskFunction)
                // Both findAll calls exist only to log the counts.
                Log.i(TAG, "删除前温馨提示总数=========" + pageService.findAll().size)
                // The delete is keyed on taskPtid, the same id used in the fetch URL.
                pageService.delete(taskPtid)
                Log.i(TAG, "删除后温馨提示总数=========" + pageService.findAll().size)
                InternetService.executeGetRequest(updateStatusFin)
            }

            // This broadcast is also reached after the "4" reports for a rejected State or an
            // empty body. It is skipped only when an exception is thrown.
            context.sendBroadcast(Intent("action_refresh_notice"))
        } catch (e: Exception) {
            // The exception itself is discarded, and only status "4" is reported.
            InternetService.executeGetRequest(updateStatusErr)
        }

    }
}
