/*
 * Runs on its own thread to fetch the device configuration for macTex. It publishes the parsed
 * result in ConfigTaskManager.info and saves the raw response to a file under the dir_path
 * resource. A response whose State contains true is written to ConfigFile/config.json, followed by
 * the code 3 URL and the action_config and on_off_change broadcasts. A non-empty response that
 * fails either the brace or the State check is written to ConfigFile/configErr.json, with the code
 * 4 URL.
 */
package com.oblenix.task.thread

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.oblenix.activity.R
import com.oblenix.bassfunction.ConfigTaskManager
import com.oblenix.net.service.InternetService
import com.oblenix.other.service.DataConvert
import com.oblenix.other.service.ReadProperties
import com.oblenix.parse.service.ReadJson
import java.io.File
import java.io.RandomAccessFile
import org.json.JSONObject

class ConfigTask
    (internal var taskid: String, private val context: Context, private val macTex: String
) : Thread() {

    private val TAG = ConfigTask::class.java.simpleName
    private var dirPath: String = context.resources.getString(R.string.dir_path)
    private var properties: ReadProperties? = ReadProperties.getInstance(context)
    internal var updateStatusExc: String = ""
    internal var updateStatusFin: String = ""
    internal var updateStatusErr: String = ""

    override fun run() {
        updateStatusExc = properties!!.connect(null, "UpdateStatus", "2", macTex, taskid, null)
        updateStatusFin = properties!!.connect(null, "UpdateStatus", "3", macTex, taskid, null)
        updateStatusErr = properties!!.connect(null, "UpdateStatus", "4", macTex, taskid, null)
        val configTaskPath = properties!!.connect(null, "GetConfigInfo", null, macTex, null, null)
        try {

            InternetService.executeGetRequest(updateStatusExc)
            val result: String = DataConvert.InputStreamTOString(InternetService.executeGetRequest(configTaskPath))
            // ConfigTaskManager.info is set before the empty and State checks below, so it is
            // updated even when the task then reports an error.
            val terminalParams = ReadJson.readConfigJson(result, context)
            ConfigTaskManager.info = terminalParams
            Log.i(TAG, "configjson:" + result)
            if (!TextUtils.isEmpty(result)) {

                // A non-empty body without a brace skips the JSONObject parse. That parse would
                // otherwise throw into the catch and leave configErr.json unwritten.
                if (result.contains("{")) {
                    val jsonObject = JSONObject(result)
                    val state = jsonObject.getString("State")
                    if (state.contains("true")) {
                        //有数据
                        val configFile = File(dirPath + "ConfigFile/config.json")
                        if (configFile.exists()) {
                            configFile.delete()
                        }
                        configFile.createNewFile()
                        val accessFile = RandomAccessFile(configFile, "rw")
                        val length = configFile.length()
                        accessFile.seek(length)
                        accessFile.write(result.toByteArray())
                        accessFile.close()
                        InternetService.executeGetRequest(updateStatusFin)
                        context.sendBroadcast(Intent("action_config"))
                        context.sendBroadcast(Intent("on_off_change"))
                    } else {
                        //没数据
                        InternetService.executeGetRequest(updateStatusErr)
                        val configFile = File(dirPath + "ConfigFile/configErr.json")
                        if (configFile.exists()) {
                            configFile.delete()
                        }
                        configFile.createNewFile()
                        val accessFile = RandomAccessFile(configFile, "rw")
                        val length = configFile.length()
                        accessFile.seek(length)
                        accessFile.write(result.toByteArray())
                        accessFile.close()
                    }
                } else {
                    InternetService.executeGetRequest(updateStatusErr)
                    val configFile = File(dirPath + "ConfigFile/configErr.json")
                    if (configFile.exists()) {
                        configFile.delete()
                    }
                    configFile.createNewFile()
                    val accessFile = RandomAccessFile(configFile, "rw")
                    val length = configFile.length()
                    accessFile.seek(length)
                    accessFile.write(result.toByteArray())
                    accessFile.close()
                }

            } else {
                InternetService.executeGetRequest(updateStatusErr)
            }
        } catch (e: Exception) {
            // Any exception lands here, including a JSONException from a missing State key or an
            // IOException from createNewFile when the ConfigFile directory does not exist.
            InternetService.executeGetRequest(updateStatusErr)
        }

    }
}
