/*
 * Runs on its own thread to apply one advertising task for the device identified by macTex.
 * taskFunction selects the action: 1 fetches ads and inserts them, 3 first deletes by the guid of
 * the first fetched ad and then inserts, and 2 deletes by taskPtid without fetching. type goes
 * into the request path and the parser. After success, type 1 passes a response to
 * checkInitData.sendReStand and type 2 broadcasts action_refresh_readCardAD. The code 2 status URL
 * is requested first, then either the code 3 or the code 4 URL.
 */
package com.oblenix.task.thread

import android.content.Context
import android.content.Intent
import android.util.Log
import com.oblenix.bassfunction.CheckInitData
import com.oblenix.db.service.TerminalADService
import com.oblenix.net.service.InternetService
import com.oblenix.other.service.DataConvert
import com.oblenix.other.service.ReadProperties
import com.oblenix.parse.service.ReadJson
import org.json.JSONObject

class BusinessAdTask
    (internal var taskid: String, internal var taskFunction: String, internal var taskPtid: String, internal var type: Int, private val context: Context, private val macTex: String, private val checkInitData: CheckInitData, private val busAdsService: TerminalADService) : Thread() {

    private val TAG = BusinessAdTask::class.java.simpleName
    private var properties: ReadProperties? = ReadProperties.getInstance(context)
    internal lateinit var updateStatusExc: String
    internal lateinit var updateStatusFin: String
    internal lateinit var updateStatusErr: String

    override fun run() {
        //得到我的商业广告的任务路径
        Log.i(TAG, "taskFunction===============" + taskFunction)
        val myadPath = properties!!.connect(null, "GetBusinessAds", type.toString(), macTex, taskPtid)
        updateStatusExc = properties!!.connect(null, "UpdateStatus", "2", macTex, taskid, null)
        updateStatusFin = properties!!.connect(null, "UpdateStatus", "3", macTex, taskid, null)
        updateStatusErr = properties!!.connect(null, "UpdateStatus", "4", macTex, taskid, null)
        InternetService.executeGetRequest(updateStatusExc)

        Log.i(TAG, "我的商业广告路径：" + myadPath!!)
        try {
            // toInt runs inside the try, so a non-numeric taskFunction ends in the error URL. A
            // number other than 1, 2 or 3 matches no branch and sends neither the finished nor the
            // error status.
            if (taskFunction.toInt() == 1 || taskFunction.toInt() == 3) {
                val data = DataConvert.InputStreamTOString(InternetService.executeGetRequest(myadPath))
                if (data != null && data.length > 0) {
                    val jsonObject = JSONObject(data)


                    val state = jsonObject.getString("State")
                    if (state.contains("true")) {
                        //有值
                        Log.i(TAG, "我的advertisejson==>$data")
                        //返回数据
                        val terminalAd = ReadJson.readBusinessADJson(data, type)

                        //先清空
                        if (taskFunction.toInt() == 3) {
                            if (terminalAd == null) {
                                throw NullPointerException()
                            }
                            // Only the first parsed ad's guid decides what is deleted. An empty
                            // list throws IndexOutOfBoundsException and a null guid throws, and
                            // both end in the error URL.
                            val guid = terminalAd[0].guid ?: throw NullPointerException()
                            busAdsService.deleteBy(guid)
                        }
                        //然后保存数据
                        if (terminalAd == null) {
                            throw NullPointerException()
                        }
                        // An ad with a null url throws partway through the loop, after the earlier
                        // ads have been inserted, and the task is then reported as an error.
                        for (ad in terminalAd) {
                            Log.i(TAG, "广告路径：" + (ad.url ?: throw NullPointerException()))
                            busAdsService.insertTerminalAD(ad)
                        }
                        InternetService.executeGetRequest(updateStatusFin)
                        if (type == 1) {
                            // For type 1 the finished URL is requested a second time, and its
                            // response body, converted to a string, is what sendReStand receives.
                            val stringUnit = DataConvert.InputStreamTOString(InternetService.executeGetRequest(updateStatusFin))
                            checkInitData.sendReStand(stringUnit)
                        }
                        if (type == 2) {
                            context.sendBroadcast(Intent("action_refresh_readCardAD"))
                        }
                    } else {
                        //没数据
                        InternetService.executeGetRequest(updateStatusErr)
                    }
                } else {
                    InternetService.executeGetRequest(updateStatusErr)
                }
            } else if (taskFunction.toInt() == 2) {
                // taskPtid is passed straight to the same deleteBy that function 3 calls with a
                // guid.
                busAdsService.deleteBy(taskPtid)
                InternetService.executeGetRequest(updateStatusFin)
                if (type == 1) {
                    val stringUnit = DataConvert.InputStreamTOString(InternetService.executeGetRequest(updateStatusFin))
                    checkInitData.sendReStand(stringUnit)
                }
                if (type == 2) {
                    context.sendBroadcast(Intent("action_refresh_readCardAD"))
                }
            }

        } catch (e: Exception) {
            InternetService.executeGetRequest(updateStatusErr)
        }

    }
}
