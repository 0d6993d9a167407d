/*
 * Runs on its own thread to fetch the full person list for the device identified by macTex, save
 * it through PersonInfoService and then download each person's image. run requests the code 2
 * status URL before any work. It ends by requesting the code 3 URL after a successful save, or the
 * code 4 URL on every failure path, including exceptions. The action_get_info broadcast goes out
 * before the image downloads start.
 */
package com.oblenix.task.thread

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.oblenix.bassfunction.CheckInitData
import com.oblenix.db.service.PersonInfoService
import com.oblenix.net.service.InternetService
import com.oblenix.other.service.DataConvert
import com.oblenix.other.service.ReadProperties
import com.oblenix.util.LogUtil
import org.json.JSONObject

/**
 * 所有人员数据任务
 */
class AllPersonsTask
    (internal var taskid: String, private val properties: ReadProperties, private val infoService: PersonInfoService, private val context: Context, private val checkInitData: CheckInitData, private val macTex: String, //标记地址状态
     var updateStatusFin: String = "", var updateStatusErr: String = "") : Thread() {
    private val TAG = AllPersonsTask::class.java.simpleName
    var updateStatusExc: String = ""
    override fun run() {
        // These assignments replace any updateStatusFin and updateStatusErr values passed to the
        // constructor before they are first used.
        updateStatusExc = properties.connect(null, "UpdateStatus", "2", macTex, taskid, null)
        updateStatusFin = properties.connect(null, "UpdateStatus", "3", macTex, taskid, null)
        updateStatusErr = properties.connect(null, "UpdateStatus", "4", macTex, taskid, null)
        InternetService.executeGetRequest(updateStatusExc)
        Log.i(TAG, "标记地址：" + updateStatusFin)
        val getPersonPath = properties.connect(null, "AndroidGetAllPersonsJson", null, macTex, null, null)
        Log.i(TAG, "人员数据路径：" + getPersonPath)
        try {
            val inputStream = InternetService.executeGetRequest(getPersonPath)
            val str = DataConvert.InputStreamTOString(inputStream)
            if (!TextUtils.isEmpty(str)) {
                val jsonObject = JSONObject(str)
                val state = jsonObject.getString("State")
                // A missing State key makes getString throw, and the catch turns that into an
                // error report. Any State value that contains true is accepted, not only an exact
                // match.
                if (state.contains("true")) {
                    val informations = checkInitData.downPersonsInfo(str, null)
                    LogUtil.write2File("成功获取人员信息", context)
                    // A null list throws here and is reported as an error through the catch, after
                    // the success line above has already been logged.
                    if (informations == null) {
                        throw NullPointerException()
                    }
                    // Finished is reported once the list is saved. When save returns false, error
                    // is reported, no broadcast is sent and no images are downloaded.
                    if (infoService.save(informations)) {
                        InternetService.executeGetRequest(updateStatusFin)
                        LogUtil.write2File("人员数据下发任务==获取所有人员数据，条数：" + informations.size, context)
                        Log.i(TAG, "保存的信息条数============" + informations.size)
                        val intent = Intent("action_get_info")
                        context.sendBroadcast(intent)
                        Log.i(TAG, "保存的信息条数=======下载头像")
                        // Images are fetched one after another on this thread after the finished
                        // status has been sent. An exception from downImg still reaches the catch,
                        // which then also requests the error URL.
                        for (info in informations) {
                            checkInitData.downImg(info)
                        }
                    } else {
                        InternetService.executeGetRequest(updateStatusErr)
                    }
                } else {
                    LogUtil.write2File("获取人员信息字符串为空", context)
                    InternetService.executeGetRequest(updateStatusErr)
                }
            } else {
                LogUtil.write2File("获取人员信息字符串为空", context)
                InternetService.executeGetRequest(updateStatusErr)
            }
        } catch (e: Exception) {
            LogUtil.write2File("网络异常：$e",context)
            InternetService.executeGetRequest(updateStatusErr)
            e.printStackTrace()
        }

    }
}
